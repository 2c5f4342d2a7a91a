package com.lanriria.android.tools;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typeface resources cache
 * 
 *
 */
public class FontCache {
		
	private static final String TAG = FontCache.class.getName();
	
	/**
	 * Soft references let the typefaces be reclaimed under memory pressure, and they are then
	 * recreated on demand.
	 */
	private static SoftCache<String, Typeface> sCache = new SoftCache<String, Typeface>();
		
	/**
	 * Get typeface resource from cache or create a new object.
	 * 
	 * @param c
	 * @param resource
	 * @return
	 */
	public static Typeface get(Context c, String resource) {
		Typeface font = null;
		try {
			font = sCache.get(resource);			
			if (font == null) {
				font = Typeface.createFromAsset(c.getAssets(), resource);			
				sCache.put(resource, font);
			}
		} catch (Exception e) {
			LLog.w(TAG, e);
			font = null;
		}
		
		return font;
	}
	
}
