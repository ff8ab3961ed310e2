package com.mivono.easygetwifi;

import android.support.v7.app.AppCompatActivity;

/**
 * Common parent of the app's secondary screens, which all use the support action bar and fragment
 * manager.
 */
public class BaseActivity extends AppCompatActivity {
}
