/*
 * A stroke arrives as one start, then continue calls, then an end, each drawing on the given
 * canvas.
 */
package com.lanriria.game.cleanit.erase;

import android.graphics.Canvas;

public interface IEraseEngine {
	void startErasing(Canvas canvas, float x, float y, float size, float pressure);

	void continueErasing(Canvas canvas, float x, float y, float size, float pressure);

	void endErasing(Canvas canvas);
}
