package com.lanriria.android.media;

import android.graphics.Bitmap;

/**
 * Bitmaps sized to a box, and the wallpaper; PictureService is its implementation.
 */
interface IPictureService {
	Bitmap loadFromFile(String file, int width, int height);

	Bitmap loadFromRes(int res, int width, int height);

	boolean setWallpaperFile(String file);

	boolean setWallpaperRes(int res);
}
