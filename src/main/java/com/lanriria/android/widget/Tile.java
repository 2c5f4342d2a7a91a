/*
 * View that draws one cell of an image cut into a cols × rows grid. A tile keeps its home cell
 * (col, row) apart from its current cell set through setPosition, and isInPlace compares the two.
 * setImageBitmap picks the bitmap slice for the home cell, onLayout sizes the target rect and
 * number text, and onDraw paints the slice clipped inside a border, plus the 1-based number when
 * enabled. Static paints and pixel sizes are shared by all tiles and set up by the first one
 * built.
 */
package com.lanriria.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.view.View;

@SuppressLint("ViewConstructor")
public class Tile extends View {
	/**
	 * Taken from the first tile's display density and never recomputed; sDp is the border inset
	 * and sDp2 the stroke width.
	 */
	private static int sDp = 0;
	private static int sDp2 = 0;
	private static float sShadowRadius = 0;
	private static Paint sPaint;
	private static Paint sStrokePaint;

	private int mRows;
	private int mCols;
	private int mRow;
	private int mCol;
	private int mRowPosition;
	private int mColPosition;
	private boolean mIsEmpty = false;
	private boolean mDrawNumber = false;

	private Bitmap mImage;
	private Rect mSrcRect = new Rect();
	private Rect mDstRect = new Rect();

	private Paint mTextPaint;
	private float mTextOffset = 0;
	private int mNumber = 0;

	public Tile(Context context, int cols, int rows, int col, int row,
			int strokeColor) {
		super(context);
		if (col < 0 || row < 0 || cols < 0 || rows < 0) {
			throw new IllegalArgumentException("col nor row cannot be < 0");
		}

		Resources res = context.getResources();
		float dp = res.getDisplayMetrics().density;

		if (sDp == 0) {
			sDp = Math.round(dp);
			sDp2 = Math.round(2 * dp);
			sShadowRadius = 2 * dp;
		}
		if (sPaint == null) {
			sPaint = new Paint();
		}
		if (sStrokePaint == null) {
			sStrokePaint = new Paint();
			sStrokePaint.setStyle(Paint.Style.STROKE);
			sStrokePaint.setStrokeWidth(sDp2);
			// The stroke paint is built only once, so only the first tile's strokeColor takes
			// effect.
			sStrokePaint.setColor(strokeColor);
		}
		// Number paint
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		mTextPaint.setShadowLayer(sShadowRadius, 0, 0, Color.BLACK);
		mTextPaint.setColor(Color.WHITE);

		mCols = cols;
		mRows = rows;
		mCol = col;
		mRow = row;
		// Row-major and 1-based: in a 4-column grid, row 1 col 2 is number 7.
		mNumber = row * cols + col + 1;
		setPosition(col, row);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!isEmpty()) {
			int sc = canvas.save();
			Rect rect = new Rect(mDstRect);
			// Border line
			rect.inset(sDp, sDp);
			// The 2·dp stroke is centered on the inset rect's edge, so this clip hides its outer
			// half and about dp of border shows inside the tile. The bitmap drawn to the full rect
			// is cut by the same clip.
			canvas.clipRect(rect, Region.Op.INTERSECT);
			// Draw picture square
			if (mImage != null) {
				canvas.drawBitmap(mImage, mSrcRect, mDstRect, sPaint);
			}
			// Border
			canvas.drawRect(rect, sStrokePaint);
			// Draw number
			if (mDrawNumber) {
				// mTextOffset is negative because the glyph's center lies above the baseline, so
				// subtracting it lowers the baseline and centers the digits vertically.
				canvas.drawText(String.valueOf(mNumber), mDstRect.centerX(), mDstRect.centerY() - mTextOffset, mTextPaint);
			}
			canvas.restoreToCount(sc);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (changed) {
			// Set rect
			mDstRect.set(0, 0, r - l, b - t);
			// Calculate text offset
			mTextPaint.setTextSize(mDstRect.height() * 50 / 100);
			Rect tempRect = new Rect();
			mTextPaint.getTextBounds("1", 0, 1, tempRect);
			mTextOffset = tempRect.exactCenterY();
		}
	}

	public int getSize() {
		return getWidth();
	}

	public boolean isEmpty() {
		return mIsEmpty;
	}

	public boolean isInPlace() {
		return mRow == mRowPosition && mCol == mColPosition;
	}

	public void setEmpty(boolean empty) {
		mIsEmpty = empty;
	}

	/**
	 * A null rect slices the whole bitmap. With a rect 300 px wide and 3 columns, col 2 gets
	 * colStep 100, source left 200 and right 300.
	 */
	public void setImageBitmap(Bitmap bitmap, Rect rect) {
		mImage = bitmap;

		if (rect == null) {
			rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		float colStep = (float) rect.width() / mCols;
		float rowStep = (float) rect.height() / mRows;

		int left = rect.left + Math.round(mCol * colStep);
		int right = left + Math.round(colStep);
		int top = rect.top + Math.round(mRow * rowStep);
		int bottom = top + Math.round(rowStep);

		mSrcRect.set(left, top, right, bottom);
	}

	public int getCol() {
		return mCol;
	}

	public int getRow() {
		return mRow;
	}

	public int getColPosition() {
		return mColPosition;
	}

	public int getRowPosition() {
		return mRowPosition;
	}

	public void setPosition(int col, int row) {
		mColPosition = col;
		mRowPosition = row;
	}

	public static Paint getStrokePaint() {
		return sStrokePaint;
	}

	public boolean getDrawNumber() {
		return mDrawNumber;
	}

	public void setDrawNumber(boolean drawNumber) {
		mDrawNumber = drawNumber;
	}
}
