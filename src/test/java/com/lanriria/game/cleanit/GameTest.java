/*
 * Plays whole games through the CleanIt activity by sending touch events to its Screen view, then
 * checks the result panel, the stored times, the vibration, sharing, pausing and difficulty. Fog
 * is measured by drawing the Screen into an ARGB bitmap and summing every pixel's alpha, so a
 * smaller sum means more fog rubbed off. Launching, clicking, touching and rubbing come from
 * helpers inherited from AppTest.
 */
package com.lanriria.game.cleanit;

import static com.lanriria.game.cleanit.CleanItTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lanriria.game.cleanit.erase.EraseEngineLines;

import org.junit.Test;

public class GameTest extends AppTest {

	@Test
	public void rubbingTheFogOffEndsTheGameWithItsTime() throws Exception {
		CleanIt activity = launchAgain();
		click(activity.findViewById(R.id.menu), R.string.clean_it);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.begin).getVisibility());
		rubClean(activity);

		// Nothing here picks a difficulty, so the finished game's time is expected under EASY.
		long millis = Times.getLastTimeMillis(activity, Difficulty.EASY);
		assertTrue(millis > 0);
		View cleaned = activity.findViewById(R.id.cleaned);
		CleanItTest.assertShown(activity, R.id.cleaned);
		assertEquals(activity.getString(R.string.cleaned), text(cleaned.findViewById(R.id.text)));
		// With no earlier time stored, the panel reads plain cleaned and shows no star, unlike the
		// best-time case below.
		assertEquals(View.GONE, cleaned.findViewById(R.id.starLeft).getVisibility());
		String time = Times.getTimeText(millis, activity.getString(R.string.sec));
		assertEquals(time, text(cleaned.findViewById(R.id.textTime)));
		// An Android vibration pattern alternates off and on spans: no wait, buzz 100 ms, pause 50
		// ms, buzz 150 ms.
		assertArrayEquals(new long[] {0, 100, 50, 150}, shadowOf(activity.getSystemService(Vibrator.class)).getPattern());

		click(cleaned, R.string.times);
		LinearLayout list = (LinearLayout) activity.findViewById(R.id.timeList);
		// The only stored time for EASY, so it must be the first row.
		assertEquals(time, text(list.getChildAt(0).findViewById(R.id.time_value)));
	}

	@Test
	public void beatingAStoredTimeIsABestTimeAndTheResultSharesIt() throws Exception {
		installShareApp();
		CleanIt activity = launchAgain();
		// A very slow stored time guarantees the rubbed game beats it and counts as a best time.
		Times.saveTime(999999, activity, Difficulty.EASY);
		click(activity.findViewById(R.id.menu), R.string.clean_it);
		rubClean(activity);

		View cleaned = activity.findViewById(R.id.cleaned);
		assertEquals(activity.getString(R.string.best_time), text(cleaned.findViewById(R.id.text)));
		assertEquals(View.VISIBLE, cleaned.findViewById(R.id.starLeft).getVisibility());
		assertEquals(View.VISIBLE, cleaned.findViewById(R.id.starRight).getVisibility());

		click(cleaned, R.string.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String time = Times.getTimeText(Times.getLastTimeMillis(activity, Difficulty.EASY), null);
		// With a null unit the time text has no suffix, and the shared text must carry it between
		// spaces.
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(" " + time + " "));

		click(cleaned, R.string.play_again);
		CleanItTest.assertShown(activity, 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.begin).getVisibility());
		// Play again must restore the fog to full on every pixel.
		assertEquals(fullFog(activity), fog(screen(activity)));
	}

	@Test
	public void thePausedSpanIsLeftOutOfTheTime() throws Exception {
		CleanIt activity = launchAgain();
		click(activity.findViewById(R.id.menu), R.string.clean_it);
		// Taken before the first touch, so the wall span covers the whole game, including the
		// second spent paused.
		long start = System.currentTimeMillis();
		// The test relies on this tap starting the game, so that back pauses a running clock.
		touch(screen(activity), MotionEvent.ACTION_DOWN, 0, 0);
		touch(screen(activity), MotionEvent.ACTION_UP, 0, 0);
		activity.onBackPressed();
		Thread.sleep(1000);
		click(activity.findViewById(R.id.pause), R.string.continue_game);
		rubClean(activity);

		long wall = System.currentTimeMillis() - start;
		long millis = Times.getLastTimeMillis(activity, Difficulty.EASY);
		// The game time must leave out at least the one-second sleep; the message prints both
		// values on failure.
		assertTrue(millis + " of " + wall, millis > 0 && millis <= wall - 1000);
	}

	@Test
	public void harderLevelsEraseLessWithTheSameStrokeAndCancelBringsTheFogBack() {
		CleanIt activity = launchAgain();
		View menu = activity.findViewById(R.id.menu);
		click(menu, R.string.clean_it);
		Screen screen = screen(activity);
		long full = fog(screen);
		// The fog one middle stroke removes on EASY.
		long easy = full - stroke(screen);

		activity.onBackPressed();
		click(activity.findViewById(R.id.pause), R.string.cancel);
		// Cancel must put back all the fog the stroke removed.
		assertEquals(full, fog(screen));
		click(menu, R.string.hard);
		click(menu, R.string.clean_it);
		long hard = full - stroke(screen);
		// The same stroke on HARD must still remove some fog, but less than a third of what EASY
		// removed.
		assertTrue(hard + " against " + easy, hard > 0 && hard * 3 < easy);

		// the other engine a caller may hand to the screen
		long left = fog(screen);
		// Swapping the engine during a game must still let a stroke lower the fog.
		screen.setEraseEngine(new EraseEngineLines(1));
		assertTrue(stroke(screen) < left);
	}

	/** One stroke across the middle; returns the fog that is left. */
	private static long stroke(Screen screen) {
		// The stroke runs along the middle row, from the left edge to the right.
		int y = screen.getHeight() / 2;
		touch(screen, MotionEvent.ACTION_DOWN, 0, y);
		// Moves every 20 px; on a width that is not a multiple of 20 the last move stops short,
		// and the up event closes the gap.
		for (int x = 20; x <= screen.getWidth(); x += 20) {
			touch(screen, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(screen, MotionEvent.ACTION_UP, screen.getWidth(), y);
		return fog(screen);
	}

	/** The alpha of all the fog that the screen draws. */
	private static long fog(Screen screen) {
		// ARGB_8888 keeps the alpha channel that the sum reads.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		long alpha = 0;
		for (int pixel : pixels) {
			// Each pixel adds 0 to 255; the sum is a long so large views cannot overflow it.
			alpha += Color.alpha(pixel);
		}
		return alpha;
	}

	private static long fullFog(CleanIt activity) {
		Screen screen = screen(activity);
		// The test expects alpha 191 on every pixel at full fog; a 100 by 100 view would give
		// 1,910,000.
		return 191L * screen.getWidth() * screen.getHeight();
	}
}
