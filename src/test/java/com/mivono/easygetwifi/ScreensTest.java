/*
 * Drives the drawer's screens from the main activity and checks what each one changes. Robolectric
 * starts no activity on its own. Each test builds the started activity itself and hands its result
 * back to main by hand through receiveResult. The helpers selectDrawerItem, click and ok idle the
 * main looper before returning, so work posted by a listener has run before the next assertion.
 */
package com.mivono.easygetwifi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivono.easygetwifi.Application.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ChirdSdk.CHDVideoRequestClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestBase {

    /**
     * Acts as a tap on the drawer item and returns the next activity main started, or null if none
     * was started.
     */
    private Intent selectDrawerItem(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The settings screens host their PreferenceFragment in fragment_container; this gives null if
     * none is there.
     */
    private static PreferenceFragment preferences(android.app.Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the preference's row, as its list does. */
    private static void click(PreferenceFragment fragment, String key) {
        // Only direct children of the screen are searched. A match goes through onItemClick, as a
        // row tap would, so the preference's own click handling and listeners run.
        PreferenceScreen screen = fragment.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (key.equals(screen.getPreference(i).getKey())) {
                screen.onItemClick(null, null, i, 0);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The view must be a TextView or subclass, such as an EditText in the dialog layout.
     */
    private static void fill(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /**
     * Clicks the positive button of an AlertDialog, then idles the looper so the button's handler
     * runs before returning.
     */
    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void videoSettingsOpenThePanelForTheChosenControlAndReset() throws InterruptedException {
        startMain("chd");
        selectDrawerItem(R.id.nav_video_settings);
        // The drawer item starts VideoSettingsActivity for a result, so main can act on the
        // control the user picked.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.VIDEO_SETTINGS_REQUEST, request.requestCode);
        assertEquals(VideoSettingsActivity.class.getName(), request.intent.getComponent().getClassName());

        // This is a separate activity built from main's intent; finishing it does not return to
        // main by itself.
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class, request.intent).setup().get();
        PreferenceFragment fragment = preferences(settings);
        assertEquals("MJPEG", fragment.findPreference("pref_video_format").getSummary());
        // "15" is the frame rate of index 1 or 3 in the AppConfig table.
        assertEquals("15", fragment.findPreference(AppConfig.PREF_VIDEO_FPS_KEY).getSummary());
        // Picking a control finishes the settings screen with a result naming that control.
        click(fragment, "pref_gamma");
        assertTrue(settings.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.settings_view).getVisibility());
        assertEquals(main.getString(R.string.gamma_title),
                ((TextView) main.findViewById(R.id.setting_title)).getText().toString());
        // 300 is the gamma maximum that the CHD client reports.
        assertEquals("300", ((TextView) main.findViewById(R.id.text_max_value)).getText().toString());
        // Gamma runs from 100: the bar's place is the offset from there.
        SeekBar seekBar = main.findViewById(R.id.seekBar);
        // The client's current gamma is 120, so 120 - 100 = 20.
        assertEquals(20, seekBar.getProgress());
        seekBar.setProgress(50);
        // Progress 50 maps back to 100 + 50 = 150 on the camera.
        assertEquals(150, CHDVideoRequestClient.getInstance().VCtrl_getCurValue(5));

        // Moves brightness away from the app's value so the reset has something to undo.
        CHDVideoRequestClient.getInstance().VCtrl_setCtrlValue(0, 40);
        // The previous settings activity has finished, so a new one is built from the same intent.
        settings = Robolectric.buildActivity(VideoSettingsActivity.class, request.intent).setup().get();
        click(preferences(settings), "pref_reset");
        shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        assertEquals(main.getString(R.string.has_reset_all), ShadowToast.getTextOfLatestToast());
        // Reset brings brightness back to the app's 170, not the client's starting 128.
        assertEquals(170, CHDVideoRequestClient.getInstance().VCtrl_getCurValue(0));
    }

    @Test
    public void videoSettingsNeedAConnectedChdCamera() throws InterruptedException {
        // With "none" the CHD client refuses to connect.
        startMain("none");
        // Built without main's intent, since only the failure path is exercised.
        VideoSettingsActivity settings = Robolectric.buildActivity(VideoSettingsActivity.class).setup().get();
        click(preferences(settings), "pref_brightness");
        assertEquals(main.getString(R.string.connect_failed), ShadowToast.getTextOfLatestToast());
        // The failed control pick leaves the screen open, so the user can retry.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void aRecreatedSettingsScreenShowsItsSettingsOnce() {
        for (Class<? extends BaseActivity> screen : Arrays.asList(SettingsActivity.class, VideoSettingsActivity.class)) {
            // recreate() runs onCreate again. A screen that added its fragment on every onCreate
            // would end up with two children in the container.
            BaseActivity settings = Robolectric.buildActivity(screen).setup().recreate().get();
            assertEquals(1, ((ViewGroup) settings.findViewById(R.id.fragment_container)).getChildCount());
        }
    }

    @Test
    public void theRenameAndSoundSwitchesChangeTheMainScreenAndCapture() throws InterruptedException {
        startMain("chd");
        Intent open = selectDrawerItem(R.id.nav_manage);
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        // Main is paused and stopped as it would be under the settings screen. Restarting it at
        // the end lets it pick up the changed switches.
        controller.pause().stop();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // Each click flips a switch; both switches are flipped here.
        click(preferences(settings), AppConfig.PREF_CUSTOMIZE_FILENAME_KEY);
        click(preferences(settings), AppConfig.PREF_CAPTURE_SOUND_KEY);
        controller.restart().resume();
        assertEquals(View.GONE, main.findViewById(R.id.filename_modify_view).getVisibility());

        // Capture needs an open stream, and the connect loop opens it on its own thread, so the
        // test polls instead of asserting at once.
        waitFor(() -> CHDVideoRequestClient.getInstance().isOpenVideoStream());
        main.findViewById(R.id.capture).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, photos().length);
        // With the sound switch flipped, the capture counts no shutter sound.
        assertEquals(0, sounds.get());
    }

    @Test
    public void cameraSettingsSendTheNameAndCheckThePasswords() throws InterruptedException {
        // With "ml", the commands go through NativeLibs.
        startMain("ml");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = preferences(settings);

        click(fragment, SettingsFragment.PREF_MODIFY_WIFI_NAME);
        Dialog dialog = ShadowDialog.getLatestDialog();
        fill(dialog, R.id.new_wifi_name_text, "Bench-Cam");
        ok(dialog);
        // The command runs on CmdSocket's worker thread, so the test waits. The CHD client's
        // getApName reads the same Wi-Fi name that nativeCmdSetName writes.
        waitFor(() -> "Bench-Cam".equals(CHDVideoRequestClient.getInstance().getApName()));
        waitFor(() -> main.getString(R.string.command_succeeded).equals(ShadowToast.getTextOfLatestToast()));

        click(fragment, SettingsFragment.PREF_MODIFY_WIFI_PASSWORD);
        dialog = ShadowDialog.getLatestDialog();
        fill(dialog, R.id.new_password, "secret-1");
        fill(dialog, R.id.verify_password, "secret-2");
        ok(dialog);
        // Mismatched passwords are rejected in the dialog itself, before any command is sent, so
        // no wait is needed.
        assertEquals(settings.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());

        click(fragment, SettingsFragment.PREF_MODIFY_SERVER_PASSWORD);
        dialog = ShadowDialog.getLatestDialog();
        // The original password must match the stored one, which starts as the default.
        fill(dialog, R.id.original_password, AppConfig.DEFAULT_PASSWORD);
        fill(dialog, R.id.new_password, "server-2");
        fill(dialog, R.id.verify_password, "server-2");
        ok(dialog);
        // After a successful change, the new password is what AppConfig hands out.
        assertEquals("server-2", AppConfig.getVideoServerPassword());
    }

    @Test
    public void aboutAndUserManualOpenFromTheDrawer() throws InterruptedException {
        startMain("none");
        Intent about = selectDrawerItem(R.id.nav_about);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The about text is the first child of the activity's content view.
        TextView text = (TextView) ((ViewGroup) aboutActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().contains("Version 1.0"));

        // The id spelling nv_user_manual is the one the drawer menu defines.
        Intent manual = selectDrawerItem(R.id.nv_user_manual);
        assertEquals(UserManualActivity.class.getName(), manual.getComponent().getClassName());
    }

    @Test
    public void aWifiStateChangeDisconnectsTheChdCameraAndTheLoopReconnects() throws InterruptedException {
        startMain("chd");
        CHDVideoRequestClient client = CHDVideoRequestClient.getInstance();
        // The broadcast reaches main's receiver; idling the looper delivers it before the check.
        main.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(client.isConnect());
        // No test code reconnects the client, so the connect loop alone must bring the connection
        // and the stream back.
        waitFor(() -> client.isConnect() && client.isOpenVideoStream());
    }
}
