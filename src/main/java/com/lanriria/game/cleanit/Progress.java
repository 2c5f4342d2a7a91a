/*
 * Arc-shaped progress view. setProgress and setMaxValue store a value and post an invalidate
 * through a Handler. onDraw turns progress/max into an arc centered on the view's left side,
 * drawing it twice so a slightly wider stroke-colored arc outlines the main one.
 */
package com.lanriria.game.cleanit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class Progress extends View {
	private static final int HANDLE_INVALIDATE = 1;
	private float mSize;
	private float mStrokeSize;
	private Paint mPaint;
	private Paint mStrokePaint;

	private RectF mOval = new RectF();
	private float mProgress = 0f;
	private int mWidth;
	private int mHeight;
	private float mMaxValue = 100f;

	public Progress(Context context, int color, int strokeColor, float size) {
		super(context);

		mSize = size;
		// 5% wider, so the outline shows along both edges of the arc; with BUTT caps the ends stay
		// flush and have no outline.
		mStrokeSize = size * 1.05f;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mSize);
		mPaint.setStrokeCap(Paint.Cap.BUTT);
		mStrokePaint = new Paint(mPaint);
		mStrokePaint.setColor(strokeColor);
		mStrokePaint.setStrokeWidth(mStrokeSize);
	}

	public void setMaxValue(float maxValue) {
		mMaxValue = maxValue;
		mHandler.sendEmptyMessage(HANDLE_INVALIDATE);
	}

	public void setProgress(float progress) {
		mProgress = progress;
		mHandler.sendEmptyMessage(HANDLE_INVALIDATE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (changed) {
			// Set rect
			mWidth = r - l;
			mHeight = b - t;
			mOval.set(0, 0, mWidth, mHeight);
			// Inset by half the wider stroke so the whole arc fits inside the view.
			mOval.inset(mStrokeSize/2, mStrokeSize/2);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int sweepAngle = Math.round(360f * mProgress / mMaxValue);
		// Angles run clockwise from 3 o'clock, so 180 is the left point: 25 of 100 gives a 90°
		// sweep from 135 to 225, symmetric about the left.
		int startAngle = 180 - sweepAngle / 2;

		canvas.drawArc(mOval, startAngle, sweepAngle, false, mStrokePaint);
		canvas.drawArc(mOval, startAngle, sweepAngle, false, mPaint);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_INVALIDATE:
				invalidate();
				break;
			}
		}
	};
}
