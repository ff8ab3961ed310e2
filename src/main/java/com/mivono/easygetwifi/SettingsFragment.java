/*
 * Handles the device settings screen. Each of its four preferences either opens a name or password
 * dialog, shown with the preference key as its fragment tag, or sends a reboot command at once.
 * This fragment registers itself as the dialogs' listener, and the tag tells the Wi-Fi password
 * dialog from the server password dialog. Device commands go through the shared
 * ThisApplication.cmdSocket in sendCommand, while the server password is checked and stored
 * locally through AppConfig and no command is sent.
 */
package com.mivono.easygetwifi;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.mivono.easygetwifi.Application.AppConfig;
import com.mivono.easygetwifi.Application.ThisApplication;
import com.rennedor.nativelibs.CmdSocket;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener,
        ModifyWiFiNameDialogFragment.NoticeDialogListener, ModifyPasswordDialogFragment.NoticeDialogListener {

    /**
     * These keys must exist in R.xml.pref_settings, because onCreate calls a method on each
     * findPreference result.
     */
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
        for (String key : new String[] {PREF_MODIFY_WIFI_NAME, PREF_MODIFY_WIFI_PASSWORD,
                PREF_MODIFY_SERVER_PASSWORD, PREF_REBOOT_DEVICE}) {
            findPreference(key).setOnPreferenceClickListener(this);
        }
    }

    /**
     * The name and password keys open their dialog, tagged with the key; reboot is sent at once.
     * The camera's answer reaches the command socket's handler as message 33 or 34.
     */
    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // Returns true for every key, including unknown ones, so each click counts as handled.
        String key = preference.getKey();
        if (PREF_MODIFY_WIFI_NAME.equals(key)) {
            ModifyWiFiNameDialogFragment dialog = new ModifyWiFiNameDialogFragment();
            dialog.setOnNoticeDialogListener(getActivity(), this);
            dialog.show(getFragmentManager(), key);
        } else if (PREF_MODIFY_WIFI_PASSWORD.equals(key) || PREF_MODIFY_SERVER_PASSWORD.equals(key)) {
            ModifyPasswordDialogFragment dialog = new ModifyPasswordDialogFragment();
            dialog.setOnNoticeDialogListener(getActivity(), this);
            dialog.show(getFragmentManager(), key);
        } else if (PREF_REBOOT_DEVICE.equals(key)) {
            sendCommand(CmdSocket.CMD_SET_REBOOT, null, null);
        }
        return true;
    }

    @Override
    public void onDialogPositiveClick(ModifyWiFiNameDialogFragment dialog)
    {
        sendCommand(CmdSocket.CMD_SET_WIFI_NAME, dialog.getNewWiFiName(), null);
    }

    @Override
    public void onDialogPositiveClick(ModifyPasswordDialogFragment dialog)
    {
        // Checks run in this order: the new and confirmation entries must match, so "abc" and
        // "abd" only show a toast. A Wi-Fi password needs nothing more, while the server password
        // also needs the original to equal the stored value before it is replaced.
        String newPassword = dialog.getNewPassword();
        if (!newPassword.equals(dialog.getVerifyPassword())) {
            showMessage(R.string.password_mismatch);
        } else if (PREF_MODIFY_WIFI_PASSWORD.equals(dialog.getTag())) {
            sendCommand(CmdSocket.CMD_SET_WIFI_PASSWORD, null, newPassword);
        } else if (!AppConfig.getVideoServerPassword().equals(dialog.getOriginalPassword())) {
            showMessage(R.string.password_wrong);
        } else {
            AppConfig.setVideoServerPassword(newPassword);
            showMessage(R.string.password_changed);
        }
    }

    /**
     * Cancel needs no action on either dialog.
     */
    @Override
    public void onDialogNegativeClick(ModifyWiFiNameDialogFragment dialog)
    {
    }

    @Override
    public void onDialogNegativeClick(ModifyPasswordDialogFragment dialog)
    {
    }

    /**
     * CmdParams is an inner class, so it is created through the shared socket instance. Unused
     * fields stay null; a reboot, for example, sends a null name and a null password.
     */
    private void sendCommand(int cmdType, String wifiName, String wifiPass)
    {
        CmdSocket.CmdParams params = ThisApplication.cmdSocket.new CmdParams();
        params.cmdType = cmdType;
        params.wifiName = wifiName;
        params.wifiPass = wifiPass;
        ThisApplication.cmdSocket.sendCommand(params);
    }

    /**
     * Shows the given string resource as a short toast.
     */
    private void showMessage(int stringId)
    {
        Toast.makeText(getActivity(), getString(stringId), Toast.LENGTH_SHORT).show();
    }
}
