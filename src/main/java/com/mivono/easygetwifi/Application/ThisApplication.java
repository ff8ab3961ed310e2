/*
 * Application subclass that, when the process starts, loads AppConfig's preferences, keeps itself
 * in a static field for global access and creates one shared CmdSocket. It also offers static
 * helpers that show or hide the soft keyboard for an EditText.
 */
package com.mivono.easygetwifi.Application;

import android.app.Application;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rennedor.nativelibs.CmdSocket;

public class ThisApplication extends Application
{
    //表示在此应用中的设备类型
    public static final int deviceTypeNum = 4096;

    //与wifiview进行交互的套接字
    public static CmdSocket cmdSocket;

    private static ThisApplication mThisApplication;

    public static String mlIpAddress = "192.168.10.123";

    public static final String chirdIpAddress = "192.168.100.254";

    public static final String chirdPassword = "YOUR_DEVICE_PASSWORD";

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Runs first so AppConfig's preference accessors work for everything started afterwards.
        AppConfig.initAppConfig(this);
        mThisApplication = this;
        // Built with the application context, so the socket holds no activity reference.
        cmdSocket = new CmdSocket(getApplicationContext());
    }

    @Override
    public void onTerminate()
    {

        super.onTerminate();
        cmdSocket.stopSocket();
        cmdSocket = null;

    }

    public static void hideKeyBoard(Context context, EditText editText)
    {
        editText.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A keyboard opened with SHOW_FORCED is not hidden.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showKeyBoard(Context context, EditText editText)
    {
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because showSoftInput acts on the focused view; SHOW_IMPLICIT
        // lets hideKeyBoard's HIDE_NOT_ALWAYS close it again.
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    // 全局获取Context方法
    public static ThisApplication getInstance()
    {
        // Null until onCreate has run.
        return mThisApplication;
    }

    public static final double pixelScaleSF = 0.4280821917808219;
    public static final int videoWidth = 1280;
    public static final int videoHeight = 960;

}
