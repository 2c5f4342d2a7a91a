/*
 * View covered by a translucent ice layer that the player rubs away. Layout builds the fog bitmap,
 * and touches go to an IEraseEngine that draws on the fog canvas with calibrated pressure and
 * size, scaled by difficulty and screen size. While a finger is down, a Timer measures the cleared
 * alpha every 100 ms and reports the fraction and elapsed time to the listener, whose true return
 * ends the game. Lifting the finger runs one last measurement on a new thread, and time spent
 * paused is left out by shifting the start time.
 */
package com.lanriria.game.cleanit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.lanriria.game.cleanit.erase.IEraseEngine;

import java.util.Timer;
import java.util.TimerTask;

public class Screen extends View {
	public interface OnCleanChangedListener {
		/**
		 * Default timer update is 100ms
		 * 
		 * @param percent
		 *            Percent cleaned [0;1]
		 * @param elapsed
		 *            Elapsed time in milliseconds
		 * @return true if game is finished
		 */
		boolean onCleanChanged(float percent, long elapsed);

		/**
		 * Receives false when the first touch starts the clock, and true when a touch resumes a
		 * started, paused game.
		 */
		void onCleanStarted(boolean resumed);

		/**
		 * Asked only while paused; true lets the touch through, and its ACTION_DOWN then unpauses.
		 */
		boolean onPauseTouch();
	}

	private static final int DEFAULT_ALPHA = 191;
	private static final float SIZE_MIN = 0.33f;
	private static final float SIZE_DEF = 0.66f;
	private static final float SIZE_MAX = 1f;
	private static final float PRESSURE_MIN = 0.33f;
	private static final float PRESSURE_DEF = 0.66f;
	private static final float PRESSURE_MAX = 1f;
	private static final int HANDLE_INVALIDATE = 1;
	private Settings mSettings;
	private float mPressureMin;
	private float mPressureMax;
	private float mSizeMin;
	private float mSizeMax;

	private Bitmap mBitmapFog;
	private Canvas mCanvasFog;
	private Paint mPaintBitmap;
	private int mWidth;
	private int mHeight;
	private int[] mPixels;
	private float mSizeRatio = 1;
	private long mStartTime;
	private long mPausedTime;
	private volatile boolean mFinished = false;
	private volatile boolean mErasing = false;
	private OnCleanChangedListener mOnCleanChangedListener;
	private Timer mUpdateTimer;
	private TimerTask mUpdateTimerTask;
	/**
	 * NaN means no reading seen yet; used to learn a range when none is stored.
	 */
	private float mFirstPressure = Float.NaN;
	private float mFirstSize = Float.NaN;
	private IEraseEngine mEraseEngine;
	private Difficulty mDifficulty = Difficulty.getDefault();

	Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			// Locks the Runnable itself, so timer ticks and the thread from update() never run
			// calculateCleared at once; invalidation goes through _handler because this runs off
			// the UI thread.
			synchronized (this) {
				if (!mFinished) {
					calculateCleared();
					_handler.sendEmptyMessage(HANDLE_INVALIDATE);
				}
			}
		}
	};

	Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_INVALIDATE:
				invalidate();
				break;
			}
		}
	};

	public Screen(Context context, IEraseEngine eraseEngine) {
		super(context);

		mSettings = Settings.getInstance(context);
		mPressureMin = mSettings.getPressureMin();
		mPressureMax = mSettings.getPressureMax();
		mSizeMin = mSettings.getSizeMin();
		mSizeMax = mSettings.getSizeMax();
		mEraseEngine = eraseEngine;
		mPaintBitmap = new Paint();
	}

	public void release() {
		stopUpdateTimer();

		if (mBitmapFog != null) {
			mBitmapFog.recycle();
			mBitmapFog = null;
		}

		System.gc();
	}

	public void pause() {
		// Repeated calls keep the earliest pause time.
		if (mPausedTime == 0) {
			mPausedTime = System.currentTimeMillis();
		}
	}

	public boolean isPaused() {
		return mPausedTime != 0;
	}

	private void unpause() {
		if (mPausedTime != 0 && mStartTime != 0) {
			// Shifts the start by the pause length: started at 1000, paused at 5000 and resumed at
			// 8000 gives a start of 4000, so elapsed time at 8000 is 4000.
			mStartTime += System.currentTimeMillis() - mPausedTime;

			if (mOnCleanChangedListener != null) {
				mOnCleanChangedListener.onCleanStarted(true);
			}
		}

		mPausedTime = 0;
	}

	public void setDifficulty(Difficulty difficulty) {
		mDifficulty = difficulty;
	}

	public void setOnCleanChangedListener(OnCleanChangedListener onCleanChangedListener) {
		mOnCleanChangedListener = onCleanChangedListener;
	}

	public void setEraseEngine(IEraseEngine eraseEngine) {
		mEraseEngine = eraseEngine;
	}

	public void reset() {
		// Does nothing before the first layout; mPixels is kept because the size is unchanged.
		if (mBitmapFog != null) {
			stopUpdateTimer();
			mStartTime = 0;
			mPausedTime = 0;
			mFinished = false;
			mErasing = false;
			initBitmap(mWidth, mHeight);
			invalidate();
		}
	}

	private void initBitmap(int width, int height) {
		Bitmap sourceFog = BitmapFactory.decodeResource(getResources(), R.drawable.ice);
		mBitmapFog = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvasFog = new Canvas(mBitmapFog);
		int bitmapWidth = sourceFog.getWidth();
		int bitmapHeight = sourceFog.getHeight();
		float screenMinValue = Math.min(width, height);
		float screenMaxValue = Math.max(width, height);
		// Source width is stretched to the short side and height to the long side. In landscape
		// the rotation about the origin moves the image to negative x, and shifting right by the
		// long side lays it exactly over the view.
		float scaleWidth = screenMinValue / bitmapWidth;
		float scaleHeight = screenMaxValue / bitmapHeight;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		if (width > height) {
			matrix.postRotate(90);
			matrix.postTranslate(screenMaxValue, 0);
		}

		Paint paint = new Paint();
		// calculateCleared counts this alpha as fully covered.
		paint.setAlpha(DEFAULT_ALPHA);
		mCanvasFog.drawBitmap(sourceFog, matrix, paint);
		sourceFog.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (changed) {
			// Set size
			mWidth = r - l;
			mHeight = b - t;

			if (mWidth > 0 && mHeight > 0) {
				// Init bitmap
				initBitmap(mWidth, mHeight);
				// Init pixels
				mPixels = new int[mWidth * mHeight];
				// Calculate size ratio
				float screenMinValue = Math.min(mWidth, mHeight);
				float density = getResources().getDisplayMetrics().density;
				// Brush scale grows with the short side in dp: 320 dp gives (320+640)/960 = 1, and
				// 640 dp gives about 1.33.
				mSizeRatio = (screenMinValue / density + 640) / 960;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draw fog layer
		canvas.drawBitmap(mBitmapFog, 0, 0, mPaintBitmap);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		boolean result = false;

		// Touches are consumed even after the game has finished.
		if ((!isPaused() || mOnCleanChangedListener.onPauseTouch()) && isEnabled()) {
			if (!mFinished) {
				float y = motionEvent.getY();
				float x = motionEvent.getX();
				// Computed for every action, so calibration also learns from move and up events.
				float pressure = calculatePressure(motionEvent.getPressure()) * mDifficulty.getPressure();
				float size = calculateSize(motionEvent.getSize()) * mSizeRatio * mDifficulty.getSize();

				// Other action values, such as cancel, match no case and are only consumed.
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_MOVE:
					mEraseEngine.continueErasing(mCanvasFog, x, y, size, pressure);
					invalidate();
					break;
				case MotionEvent.ACTION_DOWN:
					mErasing = true;

					if (mPausedTime != 0) {
						unpause();
					}

					if (mStartTime == 0) {
						mStartTime = System.currentTimeMillis();

						if (mOnCleanChangedListener != null) {
							mOnCleanChangedListener.onCleanStarted(false);
						}
					}

					startUpdateTimer();
					mEraseEngine.startErasing(mCanvasFog, x, y, size, pressure);
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					mEraseEngine.endErasing(mCanvasFog);
					mErasing = false;
					stopUpdateTimer();
					// Gives the listener the result of the last stroke once the timer has stopped.
					update();
					break;
				}
			}

			result = true;
		}

		return result;
	}

	private void calculateCleared() {
		if (!mFinished && mPixels != null) {
			mBitmapFog.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
			long clearedCount = 0;
			for (int pixel : mPixels) {
				int a = Color.alpha(pixel);

				if (a > DEFAULT_ALPHA) {
					a = DEFAULT_ALPHA;
				}

				// Pixels at or above the fog alpha add 0, and fully transparent ones add 191.
				clearedCount += DEFAULT_ALPHA - a;
			}

			// In a 100×100 view with half the pixels fully cleared and the rest intact, 5000·191 /
			// 10000 / 191 = 0.5.
			float percentCleared = (float) clearedCount / (mWidth * mHeight) / DEFAULT_ALPHA;

			if (mOnCleanChangedListener != null) {
				if (mOnCleanChangedListener.onCleanChanged(percentCleared, System.currentTimeMillis() - mStartTime)) {
					mFinished = true;
					stopUpdateTimer();

					// Ends a stroke still in progress when the game finishes mid-touch.
					if (mErasing) {
						mEraseEngine.endErasing(mCanvasFog);
					}
				}
			}
		}
	}

	private synchronized void startUpdateTimer() {
		stopUpdateTimer();

		mUpdateTimerTask = new TimerTask() {
			@Override
			public void run() {
				updateRunnable.run();
			}
		};
		mUpdateTimer = new Timer();
		// First tick after 100 ms and then every 100 ms; any earlier timer has already been
		// cancelled.
		mUpdateTimer.schedule(mUpdateTimerTask, 100, 100);
	}

	private synchronized void stopUpdateTimer() {
		if (mUpdateTimerTask != null) {
			mUpdateTimerTask.cancel();
			mUpdateTimerTask = null;
		}

		if (mUpdateTimer != null) {
			mUpdateTimer.cancel();
			mUpdateTimer = null;
		}
	}

	private void update() {
		Thread updateThread = new Thread(updateRunnable);
		updateThread.start();
	}

	private float calculatePressure(float pressure) {
		float result;

		// With a known range, an out-of-range reading widens it and is saved to Settings, then the
		// value is mapped onto [0.33;1]: range 0.2–0.8 and a reading of 0.5 give 0.5·0.67+0.33 ≈
		// 0.665.
		if (usePressure()) {
			if (pressure < mPressureMin) {
				mPressureMin = pressure;
				Settings.setPressureMin(getContext(), mPressureMin);
			} else if (pressure > mPressureMax) {
				mPressureMax = pressure;
				Settings.setPressureMax(getContext(), mPressureMax);
			}

			result = getProportionValue(pressure, mPressureMin, mPressureMax, PRESSURE_MIN, PRESSURE_MAX);
		} else {
			// Without a range the result is 0.66. The first reading is remembered, and the first
			// differing one sets and saves the range, after which usePressure is true; a device
			// that always reports one value stays on 0.66.
			result = PRESSURE_DEF;

			if (Float.isNaN(mFirstPressure)) {
				mFirstPressure = pressure;
			} else if (mFirstPressure != pressure) {
				mPressureMin = Math.min(mFirstPressure, pressure);
				mPressureMax = Math.max(mFirstPressure, pressure);
				Settings.setPressureMin(getContext(), mPressureMin);
				Settings.setPressureMax(getContext(), mPressureMax);
			}
		}

		return result;
	}

	private float calculateSize(float size) {
		float result;

		// Same calibration as calculatePressure, applied to touch size.
		if (useSize()) {
			if (size < mSizeMin) {
				mSizeMin = size;
				Settings.setSizeMin(getContext(), mSizeMin);
			} else if (size > mSizeMax) {
				mSizeMax = size;
				Settings.setSizeMax(getContext(), mSizeMax);
			}

			result = getProportionValue(size, mSizeMin, mSizeMax, SIZE_MIN, SIZE_MAX);
		} else {
			result = SIZE_DEF;

			if (Float.isNaN(mFirstSize)) {
				mFirstSize = size;
			} else if (mFirstSize != size) {
				mSizeMin = Math.min(mFirstSize, size);
				mSizeMax = Math.max(mFirstSize, size);
				Settings.setSizeMin(getContext(), mSizeMin);
				Settings.setSizeMax(getContext(), mSizeMax);
			}
		}

		return result;
	}

	private boolean usePressure() {
		return !Float.isNaN(mPressureMin) && !Float.isNaN(mPressureMax);
	}

	private boolean useSize() {
		return !Float.isNaN(mSizeMin) && !Float.isNaN(mSizeMax);
	}

	/**
	 * Linear map of value from [min1;max1] onto [min2;max2].
	 */
	private static float getProportionValue(float value, float min1, float max1, float min2, float max2) {
		float result;
		float delta1 = (value - min1) / (max1 - min1);
		float delta2 = max2 - min2;
		result = (delta1 * delta2) + min2;
		return result;
	}
}
