/*
 * Checks the main screen's starting layout and the live view. With "none" it checks the toolbar
 * title, the file-name bar, the capture button, the drawer and the command socket. With "chd" it
 * checks that the connect loop gets frames from the CHD client into the view.
 */
package com.mivono.easygetwifi;

import android.view.View;

import com.mivono.easygetwifi.Application.ThisApplication;

import org.junit.Test;

import ChirdSdk.CHDVideoRequestClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithToolbarFileNameBarAndCaptureButton() throws InterruptedException {
        startMain("none");
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.filename_modify_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.capture).getVisibility());
        assertNotNull(main.findViewById(R.id.nav_view));
        assertNotNull(ThisApplication.cmdSocket);
    }

    @Test
    public void chdFramesReachTheLiveViewThroughTheConnectLoop() throws InterruptedException {
        startMain("chd");
        CHDVideoRequestClient client = CHDVideoRequestClient.getInstance();
        // 170 is not the client's starting brightness of 128, and only VCtrl_setCtrlValue changes
        // a current value, so the app has pushed its own brightness once it connected.
        assertEquals(170, client.VCtrl_getCurValue(0));
        assertTrue(hasFrame(1280, 960));
    }
}
