/*
 * Tests the capture screen of MainActivity. A named capture saves a PNG, counts the file name up
 * and loads the shutter sound once, and a repeated name leaves the existing file alone. With no
 * camera the capture shows a failure toast. The ml camera's photo key also saves a photo, a
 * returned barcode scan fills the name box, and the Wi-Fi button opens the system settings.
 */
package com.mivono.easygetwifi;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mivono.easygetwifi.Application.AppConfig;
import com.rennedor.nativelibs.NativeLibs;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CaptureTest extends AppTestBase {

    @Test
    public void captureSavesTheNamedPhotoCountsTheNameUpAndKeepsAnExistingFile() throws InterruptedException {
        startMain("chd");
        EditText fileName = main.findViewById(R.id.fileNameEditText);
        fileName.setText("sample7");
        ((CheckBox) main.findViewById(R.id.filename_increase_checkbox)).setChecked(true);

        // Idling the main looper after the click lets any work it posted finish before the checks
        // run.
        main.findViewById(R.id.capture).performClick();
        ShadowLooper.idleMainLooper();
        File saved = new File(AppConfig.getImageFileStoragePath(), "sample7.png");
        assertTrue(saved.length() > 0);
        // With the increase box checked, the trailing number of the name goes up by one: sample7
        // becomes sample8.
        assertEquals("sample8", fileName.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.preview).getVisibility());
        assertEquals(1, sounds.get());

        // Typing the used name back in makes the next capture hit an existing file.
        fileName.setText("sample7");
        long savedAt = saved.lastModified();
        main.findViewById(R.id.capture).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.modify_file_undo), ShadowToast.getTextOfLatestToast());
        assertEquals("sample7", fileName.getText().toString());
        // An unchanged modification time and a single photo show that the second capture neither
        // overwrote nor added a file.
        assertEquals(savedAt, saved.lastModified());
        assertEquals(1, photos().length);
    }

    @Test
    public void captureWithNoCameraSaysItFailed() throws InterruptedException {
        startMain("none");
        main.findViewById(R.id.capture).performClick();
        assertEquals(main.getString(R.string.msg_capture_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, photos().length);
    }

    @Test
    public void theMlCamerasPhotoKeySavesAPhoto() throws InterruptedException {
        startMain("ml");
        // The save completes some time after the key press, so the test polls the folder for it.
        NativeLibs.pressPhotoKey();
        waitFor(() -> photos().length == 1);
        assertTrue(photos()[0].getName().endsWith(".png"));
    }

    @Test
    public void aScannedBarcodeFillsTheFileNameBox() throws InterruptedException {
        startMain("none");
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        // Registers a scanner activity for the SCAN intent, so the app finds one to start when the
        // scan button is clicked.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);

        main.findViewById(R.id.scan_button).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // Feeds a result back to MainActivity as if the scanner had returned the code in its
        // SCAN_RESULT extra.
        shadowOf(main).receiveResult(scan.intent, MainActivity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "BOX-0042"));
        assertEquals("BOX-0042", ((EditText) main.findViewById(R.id.fileNameEditText)).getText().toString());
    }

    @Test
    public void checkWifiOpensTheSystemWifiSettings() throws InterruptedException {
        startMain("none");
        main.findViewById(R.id.check_wifi_conf).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
