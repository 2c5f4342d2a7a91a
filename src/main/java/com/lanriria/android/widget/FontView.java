/*
 * TextView subclass that sets a typeface loaded through FontCache from a file under "fonts/" and
 * can cap its measured size. XML attributes supply the font name and optional maximum width and
 * height in pixels. onMeasure measures normally, then measures again at the cap when the natural
 * size is larger. Shadow lengths are given in dp and converted to pixels.
 */
package com.lanriria.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanriria.android.R;
import com.lanriria.android.tools.FontCache;

public class FontView extends TextView {
	private static final String FONT_DIR = "fonts/";
	/**
	 * No real pixel size read from XML is this low, so none can be mistaken for "no limit".
	 */
	private static final int UNDEFINED = Integer.MIN_VALUE;
	private int mMaxWidth = UNDEFINED;
	private int mMaxHeight = UNDEFINED;
	
	public FontView(Context context) {
		super(context);
	}

	public FontView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyCustomAttributes(context, attrs);
	}

	public FontView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyCustomAttributes(context, attrs);
	}
	
	/**
	 * Scales radius and both offsets by screen density, so callers pass dp: a radius of 3 becomes
	 * 6 px on a density-2 screen.
	 */
	@Override
	public void setShadowLayer(float radius, float dx, float dy, int color) {
		float density = getResources().getDisplayMetrics().density;
		super.setShadowLayer(radius * density, dx * density, dy * density, color);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int newWidthMeasureSpec = widthMeasureSpec;
		int newHeightMeasureSpec = heightMeasureSpec;

		// Width is capped before height, and the height check reads the result of the width-capped
		// pass. Text narrowed from 300 to 200 px may wrap and grow taller, and that taller height
		// is what gets compared with mMaxHeight.
		if (mMaxWidth != UNDEFINED && mMaxWidth < getMeasuredWidth()) {
			newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.EXACTLY);
			super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
		}

		if (mMaxHeight != UNDEFINED && mMaxHeight < getMeasuredHeight()) {
			newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY);
			super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
		}
	}
	
	private void applyCustomAttributes(Context context, AttributeSet attrs) {
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontView);
		String font = typedArray.getString(R.styleable.FontView_font);
		setCustomFont(font);
		mMaxWidth = typedArray.getDimensionPixelSize(R.styleable.FontView_max_width, UNDEFINED);
		mMaxHeight = typedArray.getDimensionPixelSize(R.styleable.FontView_max_height, UNDEFINED);
		// Must come after the last read from typedArray.
		typedArray.recycle();
	}

	/**
	 * Returns false, keeping the current typeface, when filename is null or FontCache yields no
	 * typeface; "a.ttf" is looked up as "fonts/a.ttf".
	 */
	public boolean setCustomFont(String filename) {
		boolean result = false;

		if (filename != null) {
			Typeface tf = FontCache.get(getContext(), FONT_DIR + filename);

			if (tf != null) {
				setTypeface(tf);
				result = true;
			}
		}

		return result;
	}
}
