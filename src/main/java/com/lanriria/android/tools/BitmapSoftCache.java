/*
 * Soft-reference bitmap cache that recycles a bitmap when its entry is deleted or replaced while
 * the bitmap is still reachable.
 */
package com.lanriria.android.tools;

import android.graphics.Bitmap;

import java.lang.ref.Reference;

public class BitmapSoftCache<K> extends SoftCache<K, Bitmap> {

	@Override
	protected void onRemove(Reference<? extends Bitmap> ref) {		
		Bitmap b = ref.get();		
		if (b != null) {
			b.recycle();
		}		
		super.onRemove(ref);
	}

}
