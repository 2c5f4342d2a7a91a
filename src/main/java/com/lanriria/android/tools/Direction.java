package com.lanriria.android.tools;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public enum Direction {
	
	LEFT,
	RIGHT,
	TOP,
	BOTTOM;
	
	// Random directions
	private static final List<Direction> VALUES = Collections.unmodifiableList(Arrays.asList(Direction.values()));
	private static final int SIZE = VALUES.size();
	/**
	 * Seeded with the clock, so each process start gives a different sequence.
	 */
	private static final Random RANDOM = new Random(System.currentTimeMillis());
	
	/**
	 * Returns a random direction
	 * 
	 * @return
	 */
	public static Direction getRandom()  {
	    return VALUES.get(RANDOM.nextInt(SIZE));
	}
	
	/**
	 * Asserts if a direction is opposite to this direction
	 * 
	 * @param direction
	 * @return
	 */
	public boolean isOposite(Direction direction) {
		
		switch(this) {
			case LEFT:
				if (direction == Direction.RIGHT) {
					return true;
				}
				break;
				
			case RIGHT:
				if (direction == Direction.LEFT) {
					return true;
				}
				break;
				
			case TOP:
				if (direction == Direction.BOTTOM) {
					return true;
				}
				break;
				
			case BOTTOM:
				if (direction == Direction.TOP) {
					return true;
				}
				break;
			default:
				break;						
		}
		
		return false;
	}
	
	/**
	 * Returns direction opposition
	 * 
	 * @return
	 */
	public Direction opposite() {
		// Every constant has an opposite, so the result is null only if a new constant is added
		// without a case.
		Direction direction = null;
		
		switch(this) {
			case LEFT:
				direction = Direction.RIGHT;
				break;
				
			case RIGHT:
				direction = Direction.LEFT;
				break;
				
			case TOP:
				direction = Direction.BOTTOM;
				break;
				
			case BOTTOM:
				direction = Direction.TOP;
				break;
			default:
				break;						
		}
		
		return direction;
	}
	
	/**
	 * Move X coordinate value according to direction
	 * 
	 * @param x
	 * @return moved x position
	 */
	public int moveX(int x) {
		int xOffset = 0;
		switch(this) {
			case LEFT:
				xOffset = -x;
				break;
			case RIGHT:
				xOffset = x;
				break;
			default:
				break;						
		}
		return xOffset;
	}
	
	/**
	 * Move Y coordinate value according to direction
	 * 
	 * @param y
	 * @return moved y position
	 */
	public int moveY(int y) {
		int yOffset = 0;
		switch(this) {
			case TOP:
				yOffset = -y;
				break;
			case BOTTOM:
				yOffset = y;
				break;
			default:
				break;						
		}
		return yOffset;
	}
	}
