package com.rennedor.nativelibs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import standin.StandInCamera;

/**
 * Stand-in for the vendor library's stream of the "ML" camera, a device that can't be had here.
 * Once started it looks for the camera a few times a second (system property "camera" = ml) and,
 * while the camera is on, hands it a frame each time. It opens no socket.
 */
public class StreamSelf {
    public static final Executor EXECUTER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ML commands");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final StandInCamera.Stream mStream = new StandInCamera.Stream();
    private volatile boolean mConnected = false;
    private volatile MLVideoCallBack mCallBack;

    public StreamSelf(Context context, Handler handler) {
    }

    public void setVideoCallBack(MLVideoCallBack callBack) {
        mCallBack = callBack;
    }

    public void startDevice() {
        mStream.start(new Runnable() {
            @Override
            public void run() {
                mConnected = StandInCamera.isOn("ml");
                MLVideoCallBack callBack = mCallBack;
                if (mConnected && callBack != null) {
                    callBack.videoStreamBitmapCallBack(frame());
                }
            }
        });
    }

    public void stopDevice() {
        mStream.stop();
        mConnected = false;
    }

    public void destroy() {
        stopDevice();
        mCallBack = null;
    }

    public boolean isConnect() {
        return mConnected;
    }

    /** 4096 while the camera is connected, 0 otherwise. */
    public int getDeviceTypeNum() {
        return mConnected ? 4096 : 0;
    }

    public void takePhoto() {
        MLVideoCallBack callBack = mCallBack;
        if (mConnected && callBack != null) {
            callBack.snapBitmapCallBack(frame());
        }
    }

    public void setBrightness(int brightness) {
        MLCameraParams[] params = NativeLibs.nativeCmdGetCamereParams(null);
        if (params != null) {
            NativeLibs.nativeCmdSetCamereParams(null, brightness, params[1].cur, params[2].cur,
                    params[3].cur, params[4].cur, params[5].cur);
        }
    }

    private Bitmap frame() {
        int[] size = NativeLibs.resolution();
        return StandInCamera.frame(size[0], size[1], NativeLibs.brightness());
    }
}
