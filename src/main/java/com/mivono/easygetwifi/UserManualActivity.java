/*
 * Shows the user manual string resource as the whole screen, in a text view padded 32 px on each
 * side.
 */
package com.mivono.easygetwifi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

public class UserManualActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setPadding(32, 32, 32, 32);
        textView.setText(R.string.user_manual_text);
        setContentView(textView);
    }
}
