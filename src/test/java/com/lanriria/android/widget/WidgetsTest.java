/*
 * Checks two custom views. One is a font view that takes its font asset and its largest width and
 * height from XML attributes. The other is a puzzle tile that draws its slice of an image with a
 * border and knows whether it sits in its home cell.
 */
package com.lanriria.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import com.lanriria.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aFontViewTakesItsFontAndItsLimitsFromXml() {
		FontView view = new FontView(app, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.font, "mono.ttf")
				.addAttribute(R.attr.max_width, "60px")
				.addAttribute(R.attr.max_height, "30px")
				.build());
		assertNotSame(Typeface.DEFAULT, view.getTypeface());
		view.setText("a text that is far wider than sixty pixels on two or more lines");
		view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
		// Even with 500 pixels allowed, the long text is held to the 60 x 30 limits from the XML.
		assertEquals(60, view.getMeasuredWidth());
		assertEquals(30, view.getMeasuredHeight());
		// Setting a font asset that does not exist reports false.
		assertFalse(view.setCustomFont("none.ttf"));

		FontView plain = new FontView(app, Robolectric.buildAttributeSet().build());
		plain.setText("short");
		plain.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
		// With no attributes nothing caps the size, and the short text measures under 60 wide.
		assertTrue(plain.getMeasuredWidth() < 60 && plain.getMeasuredHeight() > 0);
	}

	@Test
	public void aTileDrawsItsSliceWithABorderAndKnowsItsPlace() {
		// a 2 x 2 puzzle of an image in four colours; this tile is the top right one
		Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.clipRect(50, 0, 100, 50);
		canvas.drawColor(Color.BLUE);
		// A grid of 2 by 2, home cell (1, 0), with a red border.
		Tile tile = new Tile(app, 2, 2, 1, 0, Color.RED);
		tile.setImageBitmap(image, null);
		tile.layout(0, 0, 40, 40);
		Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		tile.draw(new Canvas(drawn));
		assertEquals(Color.BLUE, drawn.getPixel(20, 20));
		// The tile's centre shows the blue top right quarter, and the pixel one in from the left
		// edge is the red border.
		assertEquals(Color.RED, drawn.getPixel(1, 20));

		tile.setDrawNumber(true);
		Bitmap numbered = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		tile.draw(new Canvas(numbered));
		// Drawing the number changes the picture.
		assertFalse(numbered.sameAs(drawn));

		assertTrue(tile.isInPlace());
		tile.setPosition(0, 0);
		assertFalse(tile.isInPlace());
		tile.setPosition(1, 0);
		// The tile is in place only while its position equals the cell it was built with.
		assertTrue(tile.isInPlace());
	}
}
