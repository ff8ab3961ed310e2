package com.mivono.easygetwifi;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

/**
 * Settings screen built from pref_settings. The key constants name entries in that resource.
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    public static final String PREF_MODIFY_WIFI_NAME = "pref_modify_wifi_name";
    public static final String PREF_MODIFY_WIFI_PASSWORD = "pref_modify_wifi_password";
    public static final String PREF_MODIFY_SERVER_PASSWORD = "pref_modify_server_password";
    public static final String PREF_REBOOT_DEVICE = "pref_reboot_device";

    public static final String TAG = "SettingsFragment";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_settings);

    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // Reports every click as handled without acting on it.
        return true;
    }
}
