package com.lanriria.game.cleanit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: launches CleanIt under Robolectric as Android's launcher would and writes
 * a picture of its window to target/cleanit.png (mvn test -Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// This is the intent a home screen launcher sends, so the activity starts the way a user
		// would start it.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		CleanIt activity = Robolectric.buildActivity(CleanIt.class, launcher).setup().get();

		View window = activity.getWindow().getDecorView();
		// setup() has laid out the decor view, so its size is the window's and drawing it captures
		// the whole window.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// Made absolute so the printed path can be found whatever the working directory is.
		File file = new File("target/cleanit.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, and the quality argument is ignored for it.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("CleanIt's window: " + file);
	}
}
