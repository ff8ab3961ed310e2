/*
 * Sends control commands to a camera device at ThisApplication.mlIpAddress through NativeLibs and
 * reports results to a Handler as numeric message codes. sendCommand runs each request on
 * StreamSelf.EXECUTER and posts 33 or 34 for success or failure, 35 with a resolution list, and 38
 * with a brightness value. A key thread polls for remote-button presses and posts 21 or 22, and
 * two search threads probe the phone's Wi-Fi subnet and post replies as 48. setHandler must be
 * called before any of these run, since every path posts to the handler without checking it.
 */
package com.rennedor.nativelibs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.mivono.easygetwifi.Application.ThisApplication;

import java.util.ArrayList;

public class CmdSocket {

    /**
     * Carries a command's arguments, and sendCommand reads only the fields that cmdType selects.
     * Being a non-static inner class, it can only be created through an existing CmdSocket
     * instance.
     */
    public class CmdParams {
        public int cmdType;
        public String wifiName;
        public String wifiPass;
        public int width;
        public int height;
        public int value;
        public int video_format;
    }

    public static final int CMD_SET_WIFI_NAME = 0x01;
    public static final int CMD_SET_WIFI_PASSWORD = 0x02;
    public static final int CMD_SET_WIFI_CLEAR_PASSWORD = 0x03;
    public static final int CMD_SET_REBOOT = 0x04;

    public static final int CMD_SET_CAMERA_RESOLUTION = 0x08;
    public static final int CMD_GET_CAMERA_RESOLUTION = 0x09;
    public static final int CMD_RESET_CAMERA_PARAMS = 0x0a;
    public static final int CMD_SET_CAMERA_PARAMS = 0x0b;
    public static final int CMD_GET_CAMERA_PARAMS = 0x0c;
    public static final int CMD_GET_CAMERA_BRIGHTNESS = 0x0d;

    public static final int CMD_SET_CAMERA_BRIGHTNESS = 0x0f;

    /**
     * Values returned by nativeCmdGetRemoteKey, which the key thread turns into messages 21 and
     * 22.
     */
    public final static int REMOTE_VALUE_PHOTO = 1;
    public final static int REMOTE_VALUE_VIDEO = 2;

    private Context context;

    private static final String TAG = "CmdSocket";
    /**
     * Volatile so that clearing it from another thread ends the key thread's loops. stopSocket and
     * stopRunKeyThread both clear it.
     */
    private volatile boolean keyThreadRunning = false;
    /**
     * Read by both search threads, so one stopRunSearchThread call ends both of them.
     */
    private volatile boolean searchThreadRunning = false;
    private Handler handler;
    private ArrayList<String> params = new ArrayList<String>();

    public CmdSocket(Context context) {
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns at once and does the work on the executor, so results arrive only as handler
     * messages. For the set commands, a native result above zero counts as success (33) and
     * anything else as failure (34).
     */
    public void sendCommand(final CmdParams mCmdParams) {
        StreamSelf.EXECUTER.execute(new Runnable() {
            @Override
            public void run() {
                int ret = -1;
                switch(mCmdParams.cmdType) {
                    case CMD_SET_WIFI_NAME:
                        ret = NativeLibs.nativeCmdSetName(ThisApplication.mlIpAddress, mCmdParams.wifiName);
                        if (ret > 0) {
                            handler.sendEmptyMessage(33);
                        } else {
                            handler.sendEmptyMessage(34);
                        }
                        break;
                    case CMD_SET_WIFI_PASSWORD:
                        ret = NativeLibs.nativeCmdSetPassword(ThisApplication.mlIpAddress, mCmdParams.wifiPass);
                        if (ret > 0) {
                            handler.sendEmptyMessage(33);
                        } else {
                            handler.sendEmptyMessage(34);
                        }
                        break;
                    case CMD_SET_WIFI_CLEAR_PASSWORD:
                        ret = NativeLibs.nativeCmdClearPassword(ThisApplication.mlIpAddress);
                        if (ret > 0) {
                            handler.sendEmptyMessage(33);
                        } else {
                            handler.sendEmptyMessage(34);
                        }
                        break;
                    case CMD_SET_REBOOT:
                        ret = NativeLibs.nativeCmdSendReboot(ThisApplication.mlIpAddress);
                        Log.d(TAG, "ret:" + ret);
                        if (ret > 0) {
                            handler.sendEmptyMessage(33);
                        } else {
                            handler.sendEmptyMessage(34);
                        }
                        break;
                    case CMD_SET_CAMERA_RESOLUTION:
                        // The frame rate is always sent as 30, whatever the caller wants.
                        ret = NativeLibs.nativeCmdSetResolution(ThisApplication.mlIpAddress, mCmdParams.width, mCmdParams.height, 30);
                        if (ret > 0) {
                            handler.sendEmptyMessage(33);
                        } else {
                            handler.sendEmptyMessage(34);
                        }
                        break;
                    case CMD_GET_CAMERA_RESOLUTION:
                        // Each reply gets a new list, so the one handed to the handler is never
                        // changed afterwards.
                        params = new ArrayList<String>();
                        byte[] res = NativeLibs.nativeCmdGetResolution(ThisApplication.mlIpAddress);
                        if (res != null && res.length > 0) {
                            // First byte is the entry count, then 5 bytes per entry: width (LE16), height (LE16), rate
                            int count = Math.min(res[0], (res.length - 1) / 5);
                            int width = 0, height = 0;
                            int index = 0;
                            int rate = 0;
                            for (int i = 0; i < count; i++) {
                                index = 1 + 5 * i;
                                // The low byte goes through byteToInt to stay in 0..255; for
                                // example, bytes 0x80, 0x02 give 128 + 512 = 640, and 0xE0, 0x01
                                // give 224 + 256 = 480.
                                width = byteToInt(res[index]) + (res[index + 1] << 8);
                                height = byteToInt(res[index + 2]) + (res[index + 3] << 8);
                                rate = res[index + 4];
                                params.add(String.valueOf(width) + "*" + String.valueOf(height));
                                Log.e(TAG, Integer.toString(width) + "*" + height + " " + rate);
                            }
                            // Posted even when count is 0, with an empty list, but never when res
                            // is null or empty.
                            Message message = new Message();
                            message.obj = params;
                            message.what = 35;
                            handler.sendMessage(message);
                        }
                        break;
                    case CMD_GET_CAMERA_PARAMS:
                        // Only logs the values and reads entries 0 to 5, so the device's reply is
                        // expected to hold at least six.
                        MLCameraParams cameraParams[] = NativeLibs.nativeCmdGetCamereParams(ThisApplication.mlIpAddress);
                        if (cameraParams != null) {
                            Log.v(TAG, "params: " +
                                    " brightness:" + cameraParams[0].cur + "  contrast:" + cameraParams[1].cur +
                                    "  hue:" + cameraParams[2].cur + "  saturation:" + cameraParams[3].cur +
                                    "  sharpness:" + cameraParams[4].cur + "  gain:" + cameraParams[5].cur);
                        }
                        break;
                    case CMD_GET_CAMERA_BRIGHTNESS:
                        // Posts what 38 with the first entry's cur, logged as brightness, as the
                        // only element of a new list. Nothing is posted when the device does not
                        // answer.
                        MLCameraParams p[] = NativeLibs.nativeCmdGetCamereParams(ThisApplication.mlIpAddress);
                        if (p != null) {
                            Message msg2 = new Message();
                            params = new ArrayList<String>();
                            params.add(p[0].cur  + "");
                            msg2.obj = params;
                            msg2.what = 38;
                            handler.sendMessage(msg2);
                        }
                        break;
                    case CMD_SET_CAMERA_BRIGHTNESS:
                        ret = NativeLibs.nativeCmdSetCamereParams(ThisApplication.mlIpAddress,
                                mCmdParams.value, 40, 0, 0, 0, 0);
                        if (ret > 0) {
                            handler.sendEmptyMessage(33);
                        } else {
                            handler.sendEmptyMessage(34);
                            // On failure the caller's own CmdParams object has its value set to
                            // -65535, so code that keeps that object can see the command failed.
                            mCmdParams.value = -65535;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Clears only the key thread's flag, the same as stopRunKeyThread; the search threads keep
     * running.
     */
    public void stopSocket() {
        keyThreadRunning = false;
    }

    /**
     * Polls the device's capability every 100 ms until it reports a positive value. Then it stays
     * in a key-polling loop (1) or a UART loop (2) until the flag is cleared.
     */
    public void startRunKeyThread() {
        keyThreadRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (keyThreadRunning) {
                    int isSupport = NativeLibs.nativeCmdGetKeyOrUart(ThisApplication.mlIpAddress);
                    if (isSupport <= 0) {
                        SystemClock.sleep(100);
                    } else if(isSupport == 1) {
                        Log.e(TAG, "Device support [KEY]");
                        int ret;
                        while (keyThreadRunning) {
                            ret = NativeLibs.nativeCmdGetRemoteKey(ThisApplication.mlIpAddress);
                            if(ret == REMOTE_VALUE_PHOTO){
                                handler.sendEmptyMessage(21);
                            }else if(ret == REMOTE_VALUE_VIDEO){
                                handler.sendEmptyMessage(22);
                            }
                            SystemClock.sleep(200);
                        }
                    } else if (isSupport == 2) {
                        Log.e(TAG, "Device support [UART]");
                        // The handle returned here identifies the UART channel in every later send
                        // and receive call.
                        long iChannel = NativeLibs.nativeUartInit(ThisApplication.mlIpAddress);
                        // The same five-byte payload is sent on each pass, about every 100 ms.
                        byte[] data = new byte[] { 97, 98, 99, 100, 101 };
                        while (keyThreadRunning) {
                            NativeLibs.nativeUartSendData(iChannel, data, data.length);
                            byte[] recv = NativeLibs.nativeUartRecvData(iChannel);
                            if (recv != null) {
                                Log.e(TAG, "data len:" + recv.length);
                            }
                            SystemClock.sleep(100);
                        }
                    }
                }
            }
        }).start();
    }

    public void stopRunKeyThread() {
        keyThreadRunning = false;
    }

    public void startRunSearchThread() {
        final int ip = getIPAddress(context);
        final int sock = NativeLibs.nativeOpenSearchSocket();
        searchThreadRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (searchThreadRunning) {
                    // One sweep covers hosts 1 to 255 at 20 ms each, about 5.1 s, then pauses 1 s,
                    // so a full cycle takes roughly 6.1 s.
                    for (int i = 1; i < 256; i++) {
                        NativeLibs.nativeSendSearchSocket(sock,
                                CmdSocket.intIP2StringIP(ip, i));
                        SystemClock.sleep(20);
                    }
                    SystemClock.sleep(1000);
                }
                NativeLibs.nativeCloseSearchSocket(sock);
                Log.e(TAG, "search thread over");
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (searchThreadRunning) {
                    // Each non-null reply string is posted as what 48 with the string as obj.
                    String ret = NativeLibs.nativeRecvSearchSocket(sock);
                    if (ret != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 48;
                        msg.obj = ret;
                        handler.sendMessage(msg);
                    }
                    SystemClock.sleep(20);
                }
            }
        }).start();
    }

    public void stopRunSearchThread() {
        searchThreadRunning = false;
    }

    /**
     * Returns the Wi-Fi IPv4 address as the int that WifiInfo gives, or 0 when there is no
     * connected active network or it is not Wi-Fi.
     */
    public static int getIPAddress(Context context) {
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return wifiInfo.getIpAddress();
            }
        }
        return 0;
    }

    public static String intIP2StringIP(int ip, int id) {
        StringBuilder sb = new StringBuilder();
        sb.append(ip & 0xFF).append(".");
        sb.append((ip >> 8) & 0xFF).append(".");
        sb.append((ip >> 16) & 0xFF).append(".");
        sb.append(id & 0xFF);
        return sb.toString();
    }

    /**
     * Unlike sendCommand, this blocks on the caller's thread and returns the native result
     * directly, with 2 always passed as the mode argument.
     */
    public int sendSetStaParams(String name, String pass) {
        return NativeLibs.nativeCmdSetApParams(ThisApplication.mlIpAddress, 2, name, pass);
    }

    /**
     * Also blocks on the caller's thread and returns the native result unchanged.
     */
    public int sendClearStaParams() {
        return NativeLibs.nativeCmdClearApParams(ThisApplication.mlIpAddress);
    }

    /**
     * Maps a signed byte to 0..255, the same as b & 0xFF; for example, -1 gives 255 and 127 stays
     * 127.
     */
    private static int byteToInt(byte b) {
        int ret = b;
        if (b < 0) {
            ret = b + 256;
        }
        return ret;
    }
}
