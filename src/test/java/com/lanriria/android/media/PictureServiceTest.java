/*
 * Checks a picture service through the interface its binder hands out. Resources and files come
 * back scaled to fill the asked box and cropped to its middle, and either can be set as the
 * wallpaper in the size the wallpaper manager suggests. The test pictures are PNG files of colour
 * bands written to temporary files, so a correct crop shows green at every corner. Before the
 * wallpaper test binds, it swaps the manager's system service for a proxy that answers the size
 * hints.
 */
package com.lanriria.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lanriria.game.cleanit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class PictureServiceTest {

	private static IPictureService bind() {
		PictureService service = Robolectric.setupService(PictureService.class);
		// Binds as a client would; within one process asInterface hands back the service's own
		// stub, so calls run directly without marshalling.
		return IPictureService.Stub.asInterface(service.onBind(new Intent(RuntimeEnvironment.getApplication(), PictureService.class)));
	}

	@Test
	public void aBoundCallerGetsAResourceInTheBoxItAsks() throws Exception {
		Bitmap bitmap = bind().loadFromRes(R.drawable.ice, 100, 60);
		assertEquals(100, bitmap.getWidth());
		assertEquals(60, bitmap.getHeight());
		// The pixel at the centre of the box must carry the resource's colour, so the picture was
		// really drawn and not left blank.
		assertEquals(Color.rgb(224, 232, 240), bitmap.getPixel(50, 30));
	}

	/** Three bands, red, green and blue, across the longer side; the middle half is green. */
	private static String bands(int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		boolean across = width > height;
		int length = across ? width : height;
		int[] colors = {Color.RED, Color.GREEN, Color.GREEN, Color.BLUE};
		for (int i = 0; i < 4; i++) {
			paint.setColor(colors[i]);
			// Quarter bounds come from integer division: for a length of 400 the bands are 0-100
			// red, 100-300 green and 300-400 blue.
			int from = length * i / 4, to = length * (i + 1) / 4;
			if (across) {
				canvas.drawRect(from, 0, to, height, paint);
			} else {
				canvas.drawRect(0, from, width, to, paint);
			}
		}
		File file = File.createTempFile("bands", ".png");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	@Test
	public void aFileIsScaledToFillTheBoxAndCroppedToItsMiddle() throws Exception {
		IPictureService service = bind();
		// wider: scaled to 200x100, the middle 100 kept
		assertGreenBox(service.loadFromFile(bands(400, 200), 100, 100), 100, 100);
		// as wide as the box: only cropped
		assertGreenBox(service.loadFromFile(bands(100, 300), 100, 100), 100, 100);
		// large: subsampled on decoding, then scaled and cropped all the same
		assertGreenBox(service.loadFromFile(bands(3000, 4000), 90, 60), 90, 60);
	}

	private static void assertGreenBox(Bitmap bitmap, int width, int height) {
		assertEquals(width, bitmap.getWidth());
		assertEquals(height, bitmap.getHeight());
		// The corners are enough because green is the middle half: a crop that is shifted or
		// scaled wrongly shows red or blue at one of them.
		for (int[] corner : new int[][] {{0, 0}, {width - 1, 0}, {0, height - 1}, {width - 1, height - 1}}) {
			assertEquals(Color.GREEN, bitmap.getPixel(corner[0], corner[1]));
		}
	}

	@Test
	public void setsAFileOrAResourceAsTheWallpaperInTheSizeItAsks() throws Exception {
		WallpaperManager manager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
		// The hint has to be in place before any wallpaper is set, so that the size comes out as
		// 48 x 80.
		suggestWallpaperSize(48, 80);
		IPictureService service = bind();
		assertTrue(service.setWallpaperRes(R.drawable.ice));
		Bitmap wallpaper = shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(48, wallpaper.getWidth());
		assertEquals(80, wallpaper.getHeight());

		assertTrue(service.setWallpaperFile(bands(400, 200)));
		// The 400 x 200 bands file is also brought to the suggested height of 80 rather than kept
		// in its own shape.
		assertEquals(80, shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getHeight());
		// A path that cannot be read reports false rather than throwing.
		assertFalse(service.setWallpaperFile("/no/such/file.png"));
	}

	/** A device's launcher suggests the wallpaper's size; Robolectric's wallpaper service says 0. */
	private static void suggestWallpaperSize(int width, int height) throws Exception {
		Class<?> type = Class.forName("android.app.IWallpaperManager");
		// Every method other than getWidthHint answers with height, which covers getHeightHint.
		Object hints = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> method.getName().equals("getWidthHint") ? width : height);
		Field globals = WallpaperManager.class.getDeclaredField("sGlobals");
		globals.setAccessible(true);
		Field service = globals.getType().getDeclaredField("mService");
		service.setAccessible(true);
		// Replaces the service held in WallpaperManager's static globals, so every manager in this
		// process sees the proxy; if the globals were still null, setting the field on them would
		// throw.
		service.set(globals.get(null), hints);
	}
}
