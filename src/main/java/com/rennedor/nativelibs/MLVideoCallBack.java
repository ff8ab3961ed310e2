/*
 * Callback contract that receives video-stream frames and snapshot images as bitmaps.
 */
package com.rennedor.nativelibs;

import android.graphics.Bitmap;

public interface MLVideoCallBack {
	public void videoStreamBitmapCallBack(Bitmap bmp);

	public void snapBitmapCallBack(Bitmap bmp);
}
