package com.mivono.easygetwifi;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class SettingsActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragments);
        // Uses the platform fragment manager because SettingsFragment is a framework
        // PreferenceFragment. After a configuration change that manager restores the fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fragment_container, new SettingsFragment()).commit();
        }
    }
}
