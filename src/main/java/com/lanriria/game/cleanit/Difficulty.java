/*
 * Three difficulty levels, each with a stored id and factors by which Screen multiplies touch
 * pressure and erase size; harder levels shrink both to 0.75 or 0.5.
 */
package com.lanriria.game.cleanit;

import android.content.Context;

public enum Difficulty {
	EASY(0, 1f, 1f), MEDIUM(1, 0.75f, 0.75f), HARD(2, 0.5f, 0.5f);

	private int id;
	private float pressure;
	private float size;

	Difficulty(int id, float pressure, float size) {
		this.id = id;
		this.pressure = pressure;
		this.size = size;
	}

	public int getId() {
		return id;
	}

	public float getPressure() {
		return pressure;
	}

	public float getSize() {
		return size;
	}

	public String getName(Context context) {
		String name = null;

		switch (this) {
		case EASY:
			name = context.getString(R.string.easy);
			break;
		case MEDIUM:
			name = context.getString(R.string.medium);
			break;
		case HARD:
			name = context.getString(R.string.hard);
			break;
		}

		return name;
	}

	/**
	 * Linear search over the levels; an id that no level has, such as 3, gives null.
	 */
	public static Difficulty fromId(int id) {
		Difficulty result = null;

		for (Difficulty difficulty : values()) {
			if (difficulty.getId() == id) {
				result = difficulty;
				break;
			}
		}

		return result;
	}

	public static Difficulty getDefault() {
		return EASY;
	}
}
