/*
 * Decodes images from a file path or resource id, scales them to cover a requested size and crops
 * the centered overflow, returning them to clients through a bound binder interface. Each load
 * decodes twice: once for bounds to pick a power-of-two sample size, then for pixels. The result
 * is then scaled and cropped, and each replaced bitmap is recycled.
 */
package com.lanriria.android.media;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanriria.android.tools.LLog;

import java.io.IOException;

public class PictureService extends Service {

	private static final String TAG = PictureService.class.getName();
	
	/**
	 * Bound Service
	 */
	private final IPictureService.Stub mBinder = new IPictureService.Stub() {

		@Override
		public Bitmap loadFromFile(String file, int width, int height)
				throws RemoteException {
			Bitmap b = loadFile(file, width, height);			
			return centerInside(b, width, height);
		}

		@Override
		public Bitmap loadFromRes(int res, int width, int height)
				throws RemoteException {
			Bitmap b = loadRes(getResources(), res, width, height);
			return centerInside(b, width, height);
		}

		@Override
		public boolean setWallpaperFile(String file) throws RemoteException {
			// Get wallpaper size suggested by the system
			WallpaperManager manager = WallpaperManager.getInstance(getApplication());
			// The system's desired minimum wallpaper size is the target for both the sample size
			// and the final scale-and-crop.
			int w = manager.getDesiredMinimumWidth();
			int h = manager.getDesiredMinimumHeight();
			
			// Load bitmap and set wallpaper
			boolean ret = setWallpaper(manager, loadFromFile(file, w, h));
			System.gc();
			return ret;
	
		}

		@Override
		public boolean setWallpaperRes(int res) throws RemoteException {
			// Get wallpaper size suggested by the system
			WallpaperManager manager = WallpaperManager.getInstance(getApplication());
			int w = manager.getDesiredMinimumWidth();
			int h = manager.getDesiredMinimumHeight();
			
			// Load bitmap and set wallpaper
			boolean ret = setWallpaper(manager, loadFromRes(res, w, h));
			System.gc();
			return ret;
		}
		
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	/**
	 * Takes ownership of b: it is recycled whether or not the manager accepted it, so callers must
	 * not reuse it; a null manager or bitmap gives false without touching anything.
	 */
	private boolean setWallpaper(WallpaperManager manager, Bitmap b) {		
		boolean ret = false;
		if (manager != null && b != null) {			
			try {
				manager.setBitmap(b);
				ret = true;
			} catch (IOException e) {
				LLog.w(TAG, "Unable to set wallpaper", e);
			} finally {
				b.recycle();
			}
		}	
		return ret;
	}
	
	/**
	 * Returns b as is when null, or when it is already w wide and at most h tall; otherwise scales
	 * it to cover w by h and crops the centered overflow, each step recycling the bitmap it
	 * replaces.
	 */
	private Bitmap centerInside(Bitmap b, int w, int h) {
		
		// resize and crop bitmap if needed
		if (b != null && (b.getWidth() != w || b.getHeight() > h)) {						
			// Calculate fit within bounds preserving aspect ratio
			int[] s = calculateSize(b, w, h);
			b = resizeBitmap(b, s[0], s[1]);
			
			// Free memory
			System.gc();
				
			// Crop bitmap if needed
			b = cropBitmap(b, w, h);
			
			// Free memory
			System.gc();	
		}
						
		return b;				
	}
	
	private Bitmap loadFile(String file, int w, int h) {
		
		// First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // Bounds-only decode fills outWidth and outHeight without allocating pixels, so the sample
        // size can be chosen before memory is spent.
        BitmapFactory.decodeFile(file, o);
        
        // Calulate sample size
        int s = calculateInSampleSize(o.outWidth, o.outHeight, w, h);
        
        // Decode bitmap with inSampleSize set
        o.inJustDecodeBounds = false;
        o.inSampleSize = s;
        return BitmapFactory.decodeFile(file, o);
		
	}
	
	private Bitmap loadRes(Resources res, int resId, int w, int h) {
		
		// First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, o);
        
        // Calulate sample size
        int s = calculateInSampleSize(o.outWidth, o.outHeight, w, h);
        
        // Decode bitmap with inSampleSize set
        o.inJustDecodeBounds = false;
        o.inSampleSize = s;
        return BitmapFactory.decodeResource(res, resId, o);
		
	}

	private Bitmap resizeBitmap(final Bitmap b, final int w, final int h) {
		Bitmap bitmap = null;
		if (b != null) {
			try {
				bitmap = Bitmap.createScaledBitmap(b, w, h, true);
				// createScaledBitmap can hand back the source itself when no scaling is needed;
				// recycling it then would destroy the result.
				if (bitmap == b) {
					return bitmap;
				}
				b.recycle();
				
			} catch (OutOfMemoryError ex) {
				// On OutOfMemoryError bitmap is still null and the source is left unrecycled, so
				// the caller gets null.
				return bitmap;
			}
		}
		return bitmap;
	}

	private Bitmap cropBitmap(final Bitmap b, final int w, final int h) {

		if (b == null) {
			return null;
		}
		
		final int wb = b.getWidth();
		final int hb = b.getHeight();
		
		if (wb != w || hb != h) {
			int left=0;
			int top=0;
			int wc = wb;
			int hc = hb;			
			
			// Only a dimension larger than the target is trimmed, keeping its middle; a smaller
			// one is kept whole, so the result may be smaller than w by h.
			if (wb > w) {
				left = (wb - w)/2;
				wc = w;
			}
			if (hb > h) {
				top = (hb - h)/2;
				hc = h;
			}

			Bitmap bitmap = null;
			try {
				bitmap = Bitmap.createBitmap(b, left, top, wc, hc);
			} catch (OutOfMemoryError ex) {
				return bitmap;
			}

			b.recycle();
			return bitmap;
		}

		return b;
	}
	
	private int[] calculateSize(Bitmap b, int max) {
	    int w = b.getWidth();
	    int h = b.getHeight();
	    
	    if (w == h) {
	    	w = max;
	    	h = max;
	    } else {
	    	float ratio = ((float)w)/((float)h);
		    if (ratio > 1) {
		        h = max;
		        w = Math.round(max * ratio);
		    } else {
		    	w = max;
		        h = Math.round(max / ratio);
		    }
	    }
	    
	    int[] s = {w, h};
	    return s;	    
	}

	
	/**
	 * Scales by the larger of the two ratios so the result covers the bounds. Example: 1000x500
	 * into 800x800 gives ratios 0.8 and 1.6, so ratio is 0.5, w = round(1000*1.6) = 1600 and h =
	 * 800; cropBitmap then starts at left = 400 to give 800x800.
	 */
	private int[] calculateSize(Bitmap b, int maxWidth, int maxHeight) {
		
		int w = b.getWidth();
		int h = b.getHeight();

		float widthRatio = ((float) maxWidth/(float) w);
		float heightRatio = ((float) maxHeight/(float) h);

		if (widthRatio == heightRatio) {
			w = (int) (w * widthRatio);
			h = (int) (h * heightRatio);
		} else if ((widthRatio == 1 && heightRatio <= 1) || 
				   (heightRatio == 1 && widthRatio <= 1)) {
			// Do nothing if width(or height) ratio = 1 and height(or width) ratio <= 1
		} else {
			float ratio = widthRatio/heightRatio;
			
			if (ratio > 1) {
		        h = Math.round(h * widthRatio);
		        w = maxWidth;
		    } else {
		    	w = Math.round(w * heightRatio);
		        h = maxHeight;
		    }
		}

		return new int[]{w, h};
	}
	
	/**
	 * Doubles the sample size while both halved dimensions, divided by it, stay above the request.
	 * Example: 4000x3000 for 1000x1000 gives halves 2000 and 1500; at 1 both exceed 1000 so it
	 * becomes 2; at 2, 1000 is not above 1000, so 2 is returned.
	 */
	private static int calculateInSampleSize(
	            int width, int height, int reqWidth, int reqHeight) {
	    int inSampleSize = 1;
	
	    if (height > reqHeight || width > reqWidth) {
	
	        int halfHeight = height / 2;
	        int halfWidth = width / 2;
	
	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > reqHeight
	                && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }
	
	    return inSampleSize;
	}
	
}
