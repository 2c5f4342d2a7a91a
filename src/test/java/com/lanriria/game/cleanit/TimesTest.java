/*
 * Checks that Times keeps, per difficulty, the ten fastest times in ascending order and a separate
 * last time, that these survive a new process, and how times become text. saveTime returns the
 * index the new time takes, or -1 when it is not stored.
 */
package com.lanriria.game.cleanit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class TimesTest extends AppTest {

	@Test
	public void keepsTheTenFastestFastestFirstAndAlwaysTheLast() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(0, Times.saveTime(5000, app, Difficulty.HARD));
		assertEquals(1, Times.saveTime(7000, app, Difficulty.HARD));
		// Faster than both stored times, so it goes to the front.
		assertEquals(0, Times.saveTime(3000, app, Difficulty.HARD));
		// Seven more times fill the list to exactly ten.
		for (long millis = 8000; millis < 15000; millis += 1000) {
			Times.saveTime(millis, app, Difficulty.HARD);
		}
		assertEquals(Arrays.asList(3000L, 5000L, 7000L, 8000L, 9000L, 10000L, 11000L, 12000L, 13000L, 14000L),
				Times.getTimes(app, Difficulty.HARD));
		// Slower than all ten, so it is not listed.
		assertEquals(-1, Times.saveTime(20000, app, Difficulty.HARD));
		// Lands between 13000 and 14000 at the last index, pushing 14000 out.
		assertEquals(9, Times.saveTime(13500, app, Difficulty.HARD));
		assertEquals(13500, Times.getTime(app, 9, Difficulty.HARD));
		assertEquals(13500, Times.getLastTimeMillis(app, Difficulty.HARD));
		// Zero is never stored.
		assertEquals(-1, Times.saveTime(0, app, Difficulty.HARD));
		// Indexes run 0 to 9 for a ten-entry list.
		assertThrows(IllegalArgumentException.class, () -> Times.getTime(app, 10, Difficulty.HARD));

		// stored, as a new process reads them; the other difficulties stay empty
		newProcess();
		assertEquals(3000, Times.getBestTimeMillis(app, Difficulty.HARD));
		assertEquals(13500, Times.getTime(app, 9, Difficulty.HARD));
		// An empty slot or empty difficulty reads as 0.
		assertEquals(0, Times.getTime(app, 0, Difficulty.MEDIUM));
		assertEquals(0, Times.getLastTimeMillis(app, Difficulty.EASY));
	}

	@Test
	public void showsSecondsWithTwoDecimalsOrDashesForNone() {
		// Zero means no time and shows as dashes.
		assertEquals("--.--", Times.getTimeText(0, "sec"));
		// 12345 ms is 12.345 s, shown rounded to 12.35 with the unit after a space.
		assertEquals("12.35 sec", Times.getTimeText(12345, "sec"));
		assertEquals("60.00", Times.getTimeText(60000, null));
	}
}
