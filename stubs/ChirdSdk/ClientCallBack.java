/*
 * Callbacks that CHDVideoRequestClient makes; in this stub it calls only videoStreamBitmapCallBack
 * and snapBitmapCallBack, so the other methods never fire.
 */
package ChirdSdk;

import android.graphics.Bitmap;

/** Stand-in for the ChirdSdk vendor library's callback interface (the members the app implements). */
public interface ClientCallBack {
    void audioDataCallBack(int type, byte[] data);

    void disConnectCallBack();

    void paramChangeCallBack(int param);

    void playbackStreamBitmapCallBack(Apis.st_DateInfo dateInfo, Bitmap bitmap);

    void recordStopBitmapCallBack(Bitmap bitmap);

    void recordTimeCountCallBack(String time);

    void serialDataCallBack(int length, byte[] data);

    void snapBitmapCallBack(Bitmap bitmap, int width, int height);

    void videoStreamBitmapCallBack(Bitmap bitmap);

    void videoStreamDataCallBack(int type, int encodeType, int width, int height, byte[] data);
}
