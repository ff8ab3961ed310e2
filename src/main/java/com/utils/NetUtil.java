package com.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class NetUtil {
    /** The name of the Wi-Fi network the phone is on, without the quotes Android adds. */
    public static String getSSIDOreo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
