package com.rennedor.nativelibs;

import java.util.ArrayList;
import java.util.List;

import standin.StandInCamera;

/**
 * Stand-in for the vendor's native library of the "ML" camera. The camera is a device that can't
 * be had here: this class holds its state (Wi-Fi name and password, picture parameters,
 * resolutions, photo key) and answers > 0 while the system property "camera" is ml, <= 0 while it
 * is not. No socket is opened and no address is called.
 */
public class NativeLibs {
    private static final int[][] RESOLUTIONS = {{1280, 960, 30}, {1024, 768, 30}, {800, 600, 30}};

    private static String wifiPassword = "";
    /** brightness, contrast, hue, saturation, sharpness, gain */
    private static final int[] cameraParams = {170, 40, 0, 0, 0, 0};
    private static int width = 1280;
    private static int height = 960;
    private static boolean photoKeyPressed = false;
    private static final List<byte[]> uartData = new ArrayList<>();

    private static int answer() {
        return StandInCamera.isOn("ml") ? 1 : -1;
    }

    /** Presses the camera's photo key once; the next key poll reports it. */
    public static synchronized void pressPhotoKey() {
        photoKeyPressed = true;
    }

    public static synchronized int nativeCmdSetName(String ip, String name) {
        if (answer() > 0 && name != null && !name.isEmpty()) {
            StandInCamera.wifiName = name;
            return 1;
        }
        return -1;
    }

    public static synchronized int nativeCmdSetPassword(String ip, String password) {
        if (answer() > 0 && password != null) {
            wifiPassword = password;
            return 1;
        }
        return -1;
    }

    public static synchronized int nativeCmdClearPassword(String ip) {
        if (answer() > 0) {
            wifiPassword = "";
        }
        return answer();
    }

    public static int nativeCmdSendReboot(String ip) {
        return answer();
    }

    public static synchronized int nativeCmdSetResolution(String ip, int w, int h, int fps) {
        for (int[] resolution : RESOLUTIONS) {
            if (answer() > 0 && resolution[0] == w && resolution[1] == h) {
                width = w;
                height = h;
                return 1;
            }
        }
        return -1;
    }

    /** Count byte, then per entry width (LE16), height (LE16), rate. */
    public static byte[] nativeCmdGetResolution(String ip) {
        if (answer() <= 0) {
            return null;
        }
        byte[] reply = new byte[1 + 5 * RESOLUTIONS.length];
        reply[0] = (byte) RESOLUTIONS.length;
        for (int i = 0; i < RESOLUTIONS.length; i++) {
            int index = 1 + 5 * i;
            reply[index] = (byte) RESOLUTIONS[i][0];
            reply[index + 1] = (byte) (RESOLUTIONS[i][0] >> 8);
            reply[index + 2] = (byte) RESOLUTIONS[i][1];
            reply[index + 3] = (byte) (RESOLUTIONS[i][1] >> 8);
            reply[index + 4] = (byte) RESOLUTIONS[i][2];
        }
        return reply;
    }

    public static synchronized MLCameraParams[] nativeCmdGetCamereParams(String ip) {
        if (answer() <= 0) {
            return null;
        }
        MLCameraParams[] params = new MLCameraParams[cameraParams.length];
        for (int i = 0; i < params.length; i++) {
            params[i] = new MLCameraParams(cameraParams[i]);
        }
        return params;
    }

    public static synchronized int nativeCmdSetCamereParams(String ip, int brightness, int contrast,
            int hue, int saturation, int sharpness, int gain) {
        if (answer() <= 0 || brightness < 0 || brightness > 255) {
            return -1;
        }
        int[] values = {brightness, contrast, hue, saturation, sharpness, gain};
        System.arraycopy(values, 0, cameraParams, 0, values.length);
        return 1;
    }

    /** 1: the camera has a key; <= 0: no camera answers. */
    public static int nativeCmdGetKeyOrUart(String ip) {
        return answer();
    }

    /** REMOTE_VALUE_PHOTO once after pressPhotoKey, else 0. */
    public static synchronized int nativeCmdGetRemoteKey(String ip) {
        if (answer() > 0 && photoKeyPressed) {
            photoKeyPressed = false;
            return CmdSocket.REMOTE_VALUE_PHOTO;
        }
        return 0;
    }

    public static long nativeUartInit(String ip) {
        return answer();
    }

    public static synchronized int nativeUartSendData(long channel, byte[] data, int length) {
        if (channel <= 0) {
            return -1;
        }
        byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        uartData.add(copy);
        return length;
    }

    /** The camera's serial line echoes what it was sent. */
    public static synchronized byte[] nativeUartRecvData(long channel) {
        return channel > 0 && !uartData.isEmpty() ? uartData.remove(0) : null;
    }

    public static int nativeOpenSearchSocket() {
        return 1;
    }

    public static void nativeSendSearchSocket(int sock, String ip) {
    }

    /** No camera answers a search here. */
    public static String nativeRecvSearchSocket(int sock) {
        return null;
    }

    public static void nativeCloseSearchSocket(int sock) {
    }

    public static synchronized int nativeCmdSetApParams(String ip, int mode, String name, String password) {
        if (answer() > 0) {
            StandInCamera.wifiName = name;
            wifiPassword = password;
        }
        return answer();
    }

    public static synchronized int nativeCmdClearApParams(String ip) {
        return nativeCmdClearPassword(ip);
    }

    static synchronized int brightness() {
        return cameraParams[0];
    }

    static synchronized int[] resolution() {
        return new int[] {width, height};
    }
}
