/*
 * Keeps a ten-place table of fastest times for each difficulty, plus the most recent time, in one
 * SharedPreferences file per difficulty, with all three tables cached in static lists. The first
 * read loads all three tables into memory. saveTime inserts a new time at its sorted place in the
 * cached list, writes the table and the last time through one editor, then broadcasts to the
 * widget so it can redraw. Slot 0 is stored under the best key, slots 1 to 9 under numbered time
 * keys such as time3, and a stored 0 means an empty slot.
 */
package com.lanriria.game.cleanit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class Times {

	/**
	 * Number of places kept per difficulty; loadScore fills exactly this many entries, and
	 * saveTime trims the list back to it after inserting.
	 */
	public final static int COUNT = 10;


	/**
	 * Loads all three difficulties on the first call, checking only the easy list. Later calls
	 * return the cached list itself, so inserts made by saveTime show up in lists that callers
	 * already hold.
	 */
	public static List<Long> getTimes(Context context, Difficulty difficulty) {
		if (sTimesEasy == null) {
			sTimesEasy = loadScore(context, PREF_EASY);
			sTimesMedium = loadScore(context, PREF_MEDIUM);
			sTimesHard = loadScore(context, PREF_HARD);
		}

		return getTimes(difficulty);
	}

	public static long getTime(Context context, int place, Difficulty difficulty) {
		if (place < 0 || place >= Times.COUNT) {
			throw new IllegalArgumentException("Invalid time index");
		}

		return getTimes(context, difficulty).get(place);
	}

	/**
	 * Returns the zero-based place the time earned, or -1 when it ranked nowhere, when millis is 0
	 * or when context is null. Even with no place, the last-time key is written and the widget is
	 * refreshed.
	 */
	public static int saveTime(long millis, Context context, Difficulty difficulty) {
		if (millis != 0 && context != null) {
			SharedPreferences prefs = getSharedPreferences(context, difficulty);
			SharedPreferences.Editor editor = prefs.edit();

			editor.putLong(PREF_LAST, millis);
			int place = -1;

			List<Long> times = getTimes(context, difficulty);
			for (int i = 0; i < times.size(); ++i) {
				long time = times.get(i);

				// The list is ascending with empty zeros at the end, so the first slower or empty
				// slot is the insertion point. With [5000, 7000, 0, ...] and 6000, i becomes 1,
				// the list grows to eleven entries and index 10 is dropped.
				if (millis < time || time == 0) {
					place = i;
					times.add(i, millis);
					times.remove(Times.COUNT);

					saveTimes(times, editor);
					break;
				}
			}

			editor.commit();

			updateWidget(context);

			return place;
		}

		return -1;
	}

	public static long getLastTimeMillis(Context context, Difficulty difficulty) {
		return getLastTimeMillis(getSharedPreferences(context, difficulty));
	}

	public static long getBestTimeMillis(Context context, Difficulty difficulty) {
		return getBestTimeMillis(getSharedPreferences(context, difficulty));
	}

	/**
	 * A 0 shows as a placeholder; any other value becomes seconds with two decimals in the default
	 * locale, so 12340 gives 12.34.
	 */
	public static String getTimeText(long millis, String label) {
		String text;
		if (millis == 0) {
			text = "--.--";
		} else {
			text = String.format("%.2f", millis / 1000.0f);
			if (label != null) {
				text += " " + label;
			}
		}

		return text;
	}

	private static long getLastTimeMillis(SharedPreferences prefs) {
		return prefs.getLong(PREF_LAST, 0);
	}

	private static long getBestTimeMillis(SharedPreferences prefs) {
		return prefs.getLong(PREF_BEST, 0);
	}

	private static long getTimeMillis(SharedPreferences prefs, int place) {
		return place == 0 ? getBestTimeMillis(prefs) :
				prefs.getLong(PREF_TIME + place, 0);
	}

	private static void updateWidget(Context context) {
		Intent intent = new Intent(context, Widget.class);
		intent.setAction(Widget.WIDGET_UPDATE);

		context.sendBroadcast(intent);
	}

	private static void saveTimes(List<Long> times, SharedPreferences.Editor editor) {
		for (int i = 0; i < times.size(); ++i) {
			long time = times.get(i);
			if (i == 0) {
				editor.putLong(PREF_BEST, time);
			} else {
				editor.putLong(PREF_TIME + i, time);
			}
		}
	}

	private static SharedPreferences getSharedPreferences(Context context, Difficulty difficulty) {
		SharedPreferences prefs;

		switch (difficulty) {
			case EASY:
				prefs = context.getSharedPreferences(PREF_EASY, Context.MODE_PRIVATE);
				break;
			case MEDIUM:
				prefs = context.getSharedPreferences(PREF_MEDIUM, Context.MODE_PRIVATE);
				break;
			case HARD:
				prefs = context.getSharedPreferences(PREF_HARD, Context.MODE_PRIVATE);
				break;
			default:
				throw new IllegalArgumentException("Unknown difficulty");
		}

		return prefs;
	}

	private static List<Long> loadScore(Context context, String scoreName) {
		List<Long> times = new ArrayList<Long>();
		SharedPreferences prefs = context.getSharedPreferences(scoreName, Context.MODE_PRIVATE);

		for (int i = 0; i < Times.COUNT; ++i) {
			times.add(getTimeMillis(prefs, i));
		}

		return times;
	}

	private static List<Long> getTimes(Difficulty difficulty) {
		List<Long> times;

		switch (difficulty) {
			case EASY:
				times = sTimesEasy;
				break;
			case MEDIUM:
				times = sTimesMedium;
				break;
			case HARD:
				times = sTimesHard;
				break;
			default:
				throw new IllegalArgumentException("Unknown difficulty");
		}

		return times;
	}

	private final static String PREF_EASY = "score";
	private final static String PREF_MEDIUM = "score_medium";
	private final static String PREF_HARD = "score_hard";
	private final static String PREF_BEST = "best";
	private final static String PREF_LAST = "last";
	private final static String PREF_TIME = "time";
	private static List<Long> sTimesEasy;
	private static List<Long> sTimesMedium;
	private static List<Long> sTimesHard;
}
