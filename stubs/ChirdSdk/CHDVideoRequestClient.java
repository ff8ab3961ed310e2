package ChirdSdk;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import standin.StandInCamera;

/**
 * Stand-in for the ChirdSdk vendor library's client of the "CHD" camera. The camera is a device
 * that can't be had here: this client answers as the camera would when the system property
 * "camera" is chd (the default) and refuses to connect otherwise. It opens no socket.
 */
public class CHDVideoRequestClient {
    public static final int VIDEO_FORMAT_MJPEG = 0;

    private static final CHDVideoRequestClient INSTANCE = new CHDVideoRequestClient();

    /** Per control id: minimum, maximum, current value. */
    private final Map<Integer, int[]> mControls = new HashMap<>();
    private final StandInCamera.Stream mStream = new StandInCamera.Stream();
    private volatile boolean mConnected = false;
    private volatile ClientCallBack mCallBack;
    private int mWidth = 1280;
    private int mHeight = 960;

    private CHDVideoRequestClient() {
        mControls.put(0, new int[] {0, 255, 128});      // brightness
        mControls.put(1, new int[] {0, 95, 40});        // contrast
        mControls.put(5, new int[] {100, 300, 120});    // gamma
        mControls.put(7, new int[] {0, 7, 0});          // sharpness
        mControls.put(9, new int[] {1, 5000, 400});     // exposure
    }

    public static CHDVideoRequestClient getInstance() {
        return INSTANCE;
    }

    public void setClientCallBack(ClientCallBack callBack) {
        mCallBack = callBack;
    }

    /** 0 when the CHD camera answers, a negative number when it does not. */
    public synchronized int connectDevice(String ipAddress, String password) {
        mConnected = StandInCamera.isOn("chd");
        return mConnected ? 0 : -1;
    }

    public boolean isConnect() {
        return mConnected;
    }

    public synchronized void disconnectDevice() {
        closeVideoStream();
        mConnected = false;
    }

    /** The stand-in's frames are pictures whatever the format, so only the answer is given. */
    public int Video_setFormat(int format) {
        return mConnected ? 0 : -1;
    }

    public synchronized int Video_setResolu(int width, int height) {
        if (!mConnected) {
            return -1;
        }
        mWidth = width;
        mHeight = height;
        return 0;
    }

    public synchronized int VCtrl_setCtrlValue(int id, int value) {
        int[] control = mControls.get(id);
        if (!mConnected || control == null) {
            return -1;
        }
        control[2] = Math.max(control[0], Math.min(control[1], value));
        return 0;
    }

    public synchronized int VCtrl_getCurValue(int id) {
        return mControls.get(id)[2];
    }

    public synchronized int VCtrl_getMinValue(int id) {
        return mControls.get(id)[0];
    }

    public synchronized int VCtrl_getMaxValue(int id) {
        return mControls.get(id)[1];
    }

    public synchronized int openVideoStream() {
        if (!mConnected) {
            return -1;
        }
        mStream.start(new Runnable() {
            @Override
            public void run() {
                ClientCallBack callBack = mCallBack;
                if (callBack != null) {
                    callBack.videoStreamBitmapCallBack(currentFrame());
                }
            }
        });
        return 0;
    }

    public boolean isOpenVideoStream() {
        return mStream.isRunning();
    }

    public void closeVideoStream() {
        mStream.stop();
    }

    /** Hands the current frame to snapBitmapCallBack; -1 when not connected. */
    public int snapShot() {
        if (!mConnected || mCallBack == null) {
            return -1;
        }
        Bitmap bitmap = currentFrame();
        mCallBack.snapBitmapCallBack(bitmap, bitmap.getWidth(), bitmap.getHeight());
        return 0;
    }

    /** The camera's Wi-Fi (access point) name. */
    public String getApName() {
        return StandInCamera.wifiName;
    }

    public static boolean saveBitmap2PNG(String filePath, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private synchronized Bitmap currentFrame() {
        return StandInCamera.frame(mWidth, mHeight, mControls.get(0)[2]);
    }
}
