/*
 * Erases a stroke as a chain of filled quadrilaterals with half-disk caps, drawn with DST_OUT so
 * the paint removes canvas pixels. Moves closer than the touch tolerance to the last accepted
 * point are ignored. The first accepted move draws a back cap at the start point, and every
 * accepted move draws a quad between the previous and new cross-edges. endErasing draws a front
 * cap, or a full circle at the start point if no move was accepted.
 */
package com.lanriria.game.cleanit.erase;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class EraseEnginePolygons implements IEraseEngine {

	public EraseEnginePolygons(float density) {
		SIZE *= density;
		TOUCH_TOLERANCE *= density;

		mErasePaint = new Paint();
		mErasePaint.setDither(true);
		mErasePaint.setColor(0x80000000);
		mErasePaint.setStyle(Paint.Style.FILL);
		mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	@Override
	public void startErasing(Canvas canvas, float x, float y, float size, float pressure) {
		// All four edge coordinates at zero mean that no cross-edge exists yet, which erasePolygon
		// checks before drawing the first quad.
		mX1 = 0f;
		mY1 = 0f;
		mX2 = 0f;
		mY2 = 0f;
		mMoving = false;
		mX = x;
		mY = y;
		mPressure = pressure;
		mSize = size;
	}

	@Override
	public void continueErasing(Canvas canvas, float x, float y, float size, float pressure) {
		// Distance is measured from the last accepted point, not the last event, so slow drags
		// still advance once they add up to the tolerance, which is 20 pixels at density 2.
		float length = getLength(mX, mY, x, y);
		if (length < TOUCH_TOLERANCE) {
			return;
		}

		if (!mMoving) {
			if (size > mSize) {
				mSize = size;
			}
			if (pressure > mPressure) {
				mPressure = pressure;
			}
		}

		mPrevX = mX;
		mPrevY = mY;
		mX = x;
		mY = y;
		mPressure = pressure;
		mSize = size;

		if (!mMoving) {
			mMoving = true;
			eraseLineBegin(canvas);
		}
		erasePolygon(canvas, length);
	}

	@Override
	public void endErasing(Canvas canvas) {
		if (mMoving) {
			eraseLineEnd(canvas);
		} else {
			erasePoint(canvas, mX, mY, mPressure, mSize);
		}
	}

	private void erasePoint(Canvas canvas, float x, float y, float pressure, float size) {
		int xI = (int) x;
		int yI = (int) y;
		int sizeI = (int) (SIZE * size);
		int pressureI = (int) (pressure * 255);
		mErasePaint.setARGB(pressureI, 0, 0, 0);
		canvas.drawCircle(xI, yI, sizeI, mErasePaint);
	}

	private void eraseLineBegin(Canvas canvas) {
		eraseLineEnd(canvas, false);
	}

	private void eraseLineEnd(Canvas canvas) {
		eraseLineEnd(canvas, true);
	}

	private void eraseLineEnd(Canvas canvas, boolean end) {
		int size = (int) (mSize * SIZE);
		int pressure = (int) (mPressure * 255);

		mErasePaint.setARGB(pressure, 0, 0, 0);

		float x, y;
		if (end) {
			x = mX;
			y = mY;
		} else {
			x = mPrevX;
			y = mPrevY;
		}

		RectF rect = new RectF();
		rect.left = x - size;
		rect.right = x + size;
		rect.top = y - size;
		rect.bottom = y + size;

		float angle = getAngle(mPrevX, mPrevY, mX, mY) - 90;
		if (angle < 0) {
			angle += 360;
		}

		// The back cap sweeps clockwise behind the motion, and the front cap sweeps
		// counterclockwise ahead of it. Moving right, angle is 90, so the begin cap covers the
		// left half and the end cap covers the right half.
		float sweep = end ? -180 : 180;
		canvas.drawArc(rect, angle, sweep, true, mErasePaint);
	}

	private void erasePolygon(Canvas canvas, float length) {
		float dX = mX - mPrevX;
		float dY = mY - mPrevY;

		// Scales the step vector to the erase radius; its perpendicular then offsets the
		// cross-edge to both sides. From (0,0) to (20,0) with radius 50, the quad is (0,-50),
		// (0,50), (20,50), (20,-50).
		float coef = SIZE * mSize / length;
		dX *= coef;
		dY *= coef;

		float x1 = mX + dY;
		float y1 = mY - dX;

		float x2 = mX - dY;
		float y2 = mY + dX;

		if (mX1 == 0 && mX2 == 0 && mY1 == 0 && mY2 == 0) {
			mX1 = mPrevX + dY;
			mY1 = mPrevY - dX;

			mX2 = mPrevX - dY;
			mY2 = mPrevY + dX;
		}

		float points[] = {
				mX1, mY1,
				mX2, mY2,
				x2, y2,
				x1, y1
		};

		Path polygon = getPolygon(points);

		int pressure = (int) (mPressure * 255);
		mErasePaint.setARGB(pressure, 0, 0, 0);
		canvas.drawPath(polygon, mErasePaint);

		// Keeps the new edge so that the next quad starts from it and neighbouring quads share an
		// edge.
		mX1 = x1;
		mY1 = y1;
		mX2 = x2;
		mY2 = y2;
	}

	private Path getPolygon(float[] point) {
		Path polygon;

		if (point != null && point.length % 2 == 0) {
			polygon = new Path();
			polygon.setFillType(Path.FillType.EVEN_ODD);
			for (int i = 0; i < point.length; i += 2) {
				if (i == 0) {
					polygon.moveTo(point[i], point[i + 1]);
				} else {
					polygon.lineTo(point[i], point[i + 1]);
				}
			}
			polygon.close();
		} else {
			polygon = null;
		}

		return polygon;
	}

	/**
	 * Returns the direction from dst back to src in degrees, clockwise from the x axis in screen
	 * coordinates. Moving right gives 180, moving down gives 270, and zero length gives 0.
	 */
	private static float getAngle(float srcX, float srcY, float dstX, float dstY) {
		float angle;

		float length = getLength(srcX, srcY, dstX, dstY);
		if (length == 0) {
			angle = 0;
		} else {
			float coef = (srcX - dstX) / length;

			if (srcY < dstY) {
				coef = -coef;
			}

			angle = (float) Math.toDegrees(Math.acos(coef));

			if (srcY < dstY) {
				angle += 180;

				if (angle > 360) {
					angle -= 360;
				}
			} else if (angle < 0) {
				angle += 360;
			}
		}

		return angle;
	}

	private static float getLength(float srcX, float srcY, float dstX, float dstY) {
		float deltaX = Math.abs(srcX - dstX);
		float deltaY = Math.abs(srcY - dstY);
		return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
	}

	private float mX, mY, mPrevX, mPrevY, mX1, mY1, mX2, mY2, mPressure, mSize;
	private boolean mMoving;
	private float SIZE = 50;
	private float TOUCH_TOLERANCE = 10;
	private Paint mErasePaint;
}
