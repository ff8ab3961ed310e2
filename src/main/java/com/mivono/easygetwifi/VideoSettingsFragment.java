package com.mivono.easygetwifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.mivono.easygetwifi.Application.AppConfig;
import ChirdSdk.CHDVideoRequestClient;

/**
 * Video settings screen. Clicking an adjustable item ends the activity with RESULT_OK and puts a
 * code in INTENT_KEY_VIDEO_SETTING telling the caller which setting was chosen.
 */
public class VideoSettingsFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{

    public static final String INTENT_KEY_VIDEO_SETTING = "VIDEO_SETTINGS";

    /**
     * The same value is sent for pref_reset. It also equals Activity.RESULT_OK (-1), but it
     * travels as the extra, not as the result code.
     */
    public static final int RESULT_RESET_ALL_CONF                        = -1;

    /**
     * A preference value change listener that updates a list preference's summary
     * to reflect its new value and stores the value in the app preferences.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // value must not be null.
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            ListPreference listPreference = (ListPreference) preference;
            // -1 when the value is not among the entry values, which clears the summary.
            int index = listPreference.findIndexOfValue(stringValue);

            // Set the summary to reflect the new value.
            preference.setSummary(
                    index >= 0
                            ? listPreference.getEntries()[index]
                            : null);

        }
        Log.v("VideoSettingsFragment",preference.getKey() + " " + stringValue);

        // Writes the value as a string to AppConfig's preferences. Returning true also lets the
        // preference persist to its own store.
        AppConfig.getAppSharedPreferences().edit().putString(preference.getKey(),stringValue).apply();

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_video_settings);
        for (String key : new String[] {"pref_brightness", "pref_exposure", "pref_gamma",
                "pref_contrast_ratio", "pref_sharpness", "pref_reset"}) {
            findPreference(key).setOnPreferenceClickListener(this);
        }
        bindPreferenceSummaryToValue(findPreference(AppConfig.PREF_VIDEO_FORMAT_KEY));
        bindPreferenceSummaryToValue(findPreference(AppConfig.PREF_VIDEO_RESOLUTION_KEY));
        bindPreferenceSummaryToValue(findPreference(AppConfig.PREF_VIDEO_FPS_KEY));

        /* Show the fixed video format and resolution while connected.*/
        Preference videoFormatPreference = findPreference("pref_video_format");
        // Both summaries are set only if connected when the screen is created and do not follow
        // later connection changes.
        if(CHDVideoRequestClient.getInstance().isConnect() == true) videoFormatPreference.setSummary("MJPEG");

        Preference resolutionPreference = findPreference("pref_video_resolution");
        if(CHDVideoRequestClient.getInstance().isConnect() == true)
            resolutionPreference.setSummary("1280*960");
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #onPreferenceChange
     */

    private void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(this);

        // Trigger the listener immediately with the preference's
        // current value.
        onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // Disconnected: returns false and nothing is sent back.
        if(!CHDVideoRequestClient.getInstance().isConnect())
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.connect_failed), Toast.LENGTH_SHORT).show();
            return false;
        }

        String preferenceKey = preference.getKey();
        Intent intent = new Intent();
        // Each key sends its own fixed code. The codes are not sequential, so the caller must use
        // them exactly as given. A key not listed here sets no result and leaves the screen open.
        if(preferenceKey.equals("pref_brightness"))
        {
            intent.putExtra(INTENT_KEY_VIDEO_SETTING, 0);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
        else if(preferenceKey.equals("pref_exposure"))
        {
            intent.putExtra(INTENT_KEY_VIDEO_SETTING, 9);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
        else if(preferenceKey.equals("pref_gamma"))
        {
            intent.putExtra(INTENT_KEY_VIDEO_SETTING, 5);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
        else if(preferenceKey.equals("pref_contrast_ratio"))
        {
            intent.putExtra(INTENT_KEY_VIDEO_SETTING, 1);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
        else if(preferenceKey.equals("pref_sharpness"))
        {
            intent.putExtra(INTENT_KEY_VIDEO_SETTING, 7);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
        else if(preferenceKey.equals("pref_reset"))
        {
            intent.putExtra(INTENT_KEY_VIDEO_SETTING, RESULT_RESET_ALL_CONF);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }



        // Returns true even for keys not matched above.
        return true;
    }
}
