/*
 * Erases by clearing pixels out of a canvas. A touch start clears a filled circle, and each
 * further point clears a round-capped line from the previous point, so the pieces join without
 * gaps.
 */
package com.lanriria.game.cleanit.erase;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class EraseEngineLines implements IEraseEngine {

	/**
	 * SIZE is scaled per instance, so with density 2 one unit of size becomes a 120-pixel radius.
	 */
	public EraseEngineLines(float density) {
		SIZE *= density;

		mErasePaint = new Paint();
		mErasePaint.setAntiAlias(true);
		mErasePaint.setDither(true);
		mErasePaint.setStyle(Paint.Style.FILL);
		mErasePaint.setStrokeJoin(Paint.Join.ROUND);
		mErasePaint.setStrokeCap(Paint.Cap.ROUND);
		mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	@Override
	public void startErasing(Canvas canvas, float x, float y, float size, float pressure) {
		mX = x;
		mY = y;
		mPressure = pressure;
		mSize = size;
		erasePoint(canvas);
	}

	@Override
	public void continueErasing(Canvas canvas, float x, float y, float size, float pressure) {
		mPrevX = mX;
		mPrevY = mY;
		mX = x;
		mY = y;
		mPressure = pressure;
		mSize = size;
		eraseLine(canvas);
	}

	@Override
	public void endErasing(Canvas canvas) {

	}

	private void erasePoint(Canvas canvas) {
		int x = (int) mX;
		int y = (int) mY;
		int size = (int) (mSize * SIZE);
		// Paint alpha comes from pressure and, with DST_OUT, sets how much is cleared: pressure
		// 0.5 gives alpha 127, clearing about half.
		int pressure = (int) (mPressure * 255);
		mErasePaint.setARGB(pressure, 0, 0, 0);
		canvas.drawCircle(x, y, size, mErasePaint);
	}

	private void eraseLine(Canvas canvas) {
		int x1 = (int) mPrevX;
		int y1 = (int) mPrevY;
		int x2 = (int) mX;
		int y2 = (int) mY;
		// Doubled because stroke width is a diameter, which matches the circle radius used at the
		// start.
		int size = (int) (mSize * SIZE * 2);
		int pressure = (int) (mPressure * 255);
		mErasePaint.setARGB(pressure, 0, 0, 0);
		mErasePaint.setStrokeWidth(size);
		canvas.drawLine(x1, y1, x2, y2, mErasePaint);
	}

	private float mX, mY, mPrevX, mPrevY, mPressure, mSize;
	private float SIZE = 60;
	private Paint mErasePaint;
}
