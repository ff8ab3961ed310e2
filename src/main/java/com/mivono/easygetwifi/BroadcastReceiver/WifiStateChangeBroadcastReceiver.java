/*
 * Disconnects the shared video client's device on every broadcast received, without reading the
 * intent's action or extras.
 */
package com.mivono.easygetwifi.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ChirdSdk.CHDVideoRequestClient;

public class WifiStateChangeBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        CHDVideoRequestClient.getInstance().disconnectDevice();
    }
}
