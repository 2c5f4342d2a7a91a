package com.lanriria.game.cleanit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. Every getter reads the preferences, so a value set through the static
 * setters is seen at once by every holder of the shared instance, and after a restart.
 */
public class Settings {

	private final static String PREFS = "settings";
	private final static String VIBRATE = "vibrate";
	private final static String DIFFICULTY = "difficulty";
	private final static String PRESSURE_MIN = "pressure_min";
	private final static String PRESSURE_MAX = "pressure_max";
	private final static String SIZE_MIN = "size_min";
	private final static String SIZE_MAX = "size_max";

	/**
	 * Built once per process from the application context, so the Activity that first asks is
	 * never held here.
	 */
	private static Settings sInstance;

	private SharedPreferences mPrefs;

	private Settings(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two threads cannot each build an instance over the same preferences file.
	 */
	public static synchronized Settings getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Settings(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * A purchase check: nothing in this app sells ad-free, so it is never bought.
	 */
	public static boolean hasAdFree() {
		return false;
	}

	public boolean getVibrate() {
		return mPrefs.getBoolean(VIBRATE, true);
	}

	public static void setVibrate(Context context, boolean vibrate) {
		// commit() writes synchronously, so the value is stored before this returns and survives
		// an immediate restart.
		getInstance(context).mPrefs.edit().putBoolean(VIBRATE, vibrate).commit();
	}

	/**
	 * An unknown or missing id gives the default difficulty.
	 */
	public Difficulty getDifficulty() {
		// The stored id falls back to the default id when nothing was ever saved.
		Difficulty difficulty = Difficulty.fromId(mPrefs.getInt(DIFFICULTY, Difficulty.getDefault().getId()));
		return difficulty == null ? Difficulty.getDefault() : difficulty;
	}

	public static void setDifficulty(Context context, Difficulty difficulty) {
		getInstance(context).mPrefs.edit().putInt(DIFFICULTY, difficulty.getId()).commit();
	}

	/**
	 * The touch ranges are NaN until the device has given two different readings.
	 */
	public float getPressureMin() {
		return mPrefs.getFloat(PRESSURE_MIN, Float.NaN);
	}

	public static void setPressureMin(Context context, float value) {
		setFloat(context, PRESSURE_MIN, value);
	}

	public float getPressureMax() {
		return mPrefs.getFloat(PRESSURE_MAX, Float.NaN);
	}

	public static void setPressureMax(Context context, float value) {
		setFloat(context, PRESSURE_MAX, value);
	}

	public float getSizeMin() {
		return mPrefs.getFloat(SIZE_MIN, Float.NaN);
	}

	public static void setSizeMin(Context context, float value) {
		setFloat(context, SIZE_MIN, value);
	}

	public float getSizeMax() {
		return mPrefs.getFloat(SIZE_MAX, Float.NaN);
	}

	public static void setSizeMax(Context context, float value) {
		setFloat(context, SIZE_MAX, value);
	}

	/**
	 * Each range end is its own commit, so setting a min and a max is two writes; a reader in
	 * between can see one new end and one old.
	 */
	private static void setFloat(Context context, String key, float value) {
		getInstance(context).mPrefs.edit().putFloat(key, value).commit();
	}
}
