/*
 * Tests MainActivity's live view and controls with each camera. It covers frames reaching the
 * DSurfaceView, the vertical view that swaps frame width and height, and the brightness panel on
 * both cameras and on a narrower control range. It also covers the order of the back key, pinch
 * and pan on a DSurfaceView built directly, and dragging the capture button. DSurfaceView state is
 * read through reflection on its private fields, and the brightness range of the shared CHD client
 * is changed through reflection and restored afterwards.
 */
package com.mivono.easygetwifi;

import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivono.easygetwifi.Application.AppConfig;
import com.rennedor.nativelibs.NativeLibs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ChirdSdk.CHDVideoRequestClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveViewTest extends AppTestBase {

    /**
     * Fires a drawer menu item the way a tap on it would, without opening the drawer.
     */
    private void selectDrawerItem(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void mlFramesReachTheLiveView() throws InterruptedException {
        startMain("ml");
        // startMain has already waited for this frame; the assertion states the 1280x960 size as
        // the test's result.
        assertTrue(hasFrame(1280, 960));
    }

    @Test
    public void verticalViewNeedsACameraThenTurnsTheFramesAndIsKept() throws InterruptedException {
        startMain("none");
        // Without a camera the vertical setting is refused and is not stored.
        shadowOf(main).clickMenuItem(R.id.scale_vertical);
        assertEquals(main.getString(R.string.setting_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.getScaleVerticalConfig());

        // The property is switched while the activity runs, and the test expects the app to reach
        // the CHD camera on its own.
        System.setProperty("camera", "chd");
        waitFor(() -> hasFrame(1280, 960));
        shadowOf(main).clickMenuItem(R.id.scale_vertical);
        assertTrue(AppConfig.getScaleVerticalConfig());
        // In vertical mode the frame is turned, so 1280x960 arrives as 960x1280.
        waitFor(() -> hasFrame(960, 1280));
    }

    @Test
    public void exposureResetOpensTheBrightnessPanelWhichSetsTheCameraAndHides() throws InterruptedException {
        startMain("chd");
        // A stored brightness of 90 is set before the reset, yet the panel then shows 170, so the
        // reset does not show the stored value.
        AppConfig.setPrefBrightness(90);
        selectDrawerItem(R.id.nav_exposure_reset);
        View panel = main.findViewById(R.id.settings_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(main.getString(R.string.brightness_title), text(R.id.setting_title));
        assertEquals("170", text(R.id.text_current_value));
        assertEquals("255", text(R.id.text_max_value));

        ((SeekBar) main.findViewById(R.id.seekBar)).setProgress(100);
        // Moving the seek bar writes the value to camera control 0, to the stored preference and
        // to the current-value text at once.
        assertEquals(100, CHDVideoRequestClient.getInstance().VCtrl_getCurValue(0));
        assertEquals(100, AppConfig.getPrefBrightness());
        assertEquals("100", text(R.id.text_current_value));

        // Measured as idle time after the last change: the panel is still shown at 4.9 s and gone
        // by 5 s.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** Gives the CHD camera's brightness control another range. */
    @SuppressWarnings("unchecked")
    private static void brightnessRange(int min, int max) throws ReflectiveOperationException {
        // mControls maps a control id to an int array whose first two entries are the minimum and
        // maximum; id 0 is the control the brightness assertions read through
        // VCtrl_getCurValue(0).
        Field controls = CHDVideoRequestClient.class.getDeclaredField("mControls");
        controls.setAccessible(true);
        // Changes the array in place, so the singleton client keeps the new range until it is set
        // back.
        int[] brightness = ((Map<Integer, int[]>) controls.get(CHDVideoRequestClient.getInstance())).get(0);
        brightness[0] = min;
        brightness[1] = max;
    }

    @Test
    public void theBrightnessPanelWorksOnACameraWithANarrowerRange() throws Exception {
        startMain("chd");
        CHDVideoRequestClient client = CHDVideoRequestClient.getInstance();
        brightnessRange(16, 235);
        try {
            selectDrawerItem(R.id.nav_exposure_setting);
            SeekBar seekBar = main.findViewById(R.id.seekBar);
            seekBar.setProgress(100);
            assertEquals(100, client.VCtrl_getCurValue(0));
            assertEquals(100, AppConfig.getPrefBrightness());
            // The camera holds 235 at most: the panel does not wait for 250 for ever.
            seekBar.setProgress(250);
            assertEquals(235, client.VCtrl_getCurValue(0));
        } finally {
            // Restored even when an assertion fails, since later tests use the same client
            // instance.
            brightnessRange(0, 255);
        }
    }

    @Test
    public void theMlCamerasBrightnessIsSetThroughTheCommandSocket() throws InterruptedException {
        startMain("ml");
        selectDrawerItem(R.id.nav_exposure_setting);
        ((SeekBar) main.findViewById(R.id.seekBar)).setProgress(60);
        assertEquals(60, AppConfig.getPrefBrightness());
        // The ml camera's brightness is read back through NativeLibs, with polling because it is
        // not updated at once.
        waitFor(() -> NativeLibs.nativeCmdGetCamereParams(null)[0].cur == 60);
    }

    @Test
    public void backClosesTheDrawerThenThePanelThenNeedsTwoPresses() throws InterruptedException {
        startMain("chd");
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        for (int i = 0; i < 10; i++) {
            // The drawer slides shut as it is drawn.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        selectDrawerItem(R.id.nav_exposure_setting);
        // With the drawer shut, back hides the open settings panel and the activity stays.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.settings_view).getVisibility());
        assertFalse(main.isFinishing());

        // The first back press with nothing open only shows a prompt toast.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_one_more_time), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After 2.6 s the earlier press no longer counts, so this back press again only prompts,
        // and the next one, made within the window, finishes the activity.
        Thread.sleep(2600);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static float field(Object view, String name) throws ReflectiveOperationException {
        // Reads a private numeric field of DSurfaceView as a float, whatever its number type.
        Field field = DSurfaceView.class.getDeclaredField(name);
        field.setAccessible(true);
        return ((Number) field.get(view)).floatValue();
    }

    /** A live view of 640x480 showing a 1280x960 frame, as the surface would be laid out. */
    private static DSurfaceView liveView(int imageWidth, int imageHeight) {
        DSurfaceView view = new DSurfaceView(RuntimeEnvironment.getApplication());
        // Lays the surface out at 640x480 by hand before the frame is set, since no window lays it
        // out here.
        view.surfaceChanged(view.getHolder(), 0, 640, 480);
        view.setBitmap(Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888));
        return view;
    }

    private static void pinch(DSurfaceView view, float fromSpan, float toSpan) {
        // One gesture: the first finger goes down at (100, 100) and the second fromSpan px to its
        // right, a move widens the span to toSpan, then both fingers lift, all sent straight to
        // onTouch.
        view.onTouch(view, touch(MotionEvent.ACTION_DOWN, 100, 100));
        view.onTouch(view, touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100, 100, 100 + fromSpan, 100));
        view.onTouch(view, touch(MotionEvent.ACTION_MOVE, 100, 100, 100 + toSpan, 100));
        view.onTouch(view, touch(MotionEvent.ACTION_POINTER_UP, 100, 100, 100 + toSpan, 100));
        view.onTouch(view, touch(MotionEvent.ACTION_UP, 100, 100));
    }

    @Test
    public void twoFingersZoomAndOneFingerPansTheLiveView() throws ReflectiveOperationException {
        DSurfaceView view = liveView(1280, 960);
        // A span that grows from 100 px to 200 px gives a scale of 2.
        pinch(view, 100, 200);
        assertEquals(2f, field(view, "mCurrentScale"), 0.001f);

        // One finger drags 100 px to the left; the expected centre of 740 is half the 1280 frame
        // width plus those 100 px.
        view.onTouch(view, touch(MotionEvent.ACTION_DOWN, 300, 200));
        view.onTouch(view, touch(MotionEvent.ACTION_MOVE, 200, 200));
        view.onTouch(view, touch(MotionEvent.ACTION_UP, 200, 200));
        assertEquals(740f, field(view, "mCenterX"), 0.001f);
    }

    @Test
    public void zoomStaysBetweenOneAndTheImagesLimit() throws ReflectiveOperationException {
        DSurfaceView view = liveView(1280, 960);
        // A twentyfold widening is capped at 6 for this frame, and narrowing from 1000 px to 20 px
        // stops at 1.
        pinch(view, 100, 2000);
        assertEquals(6f, field(view, "mCurrentScale"), 0.001f);
        pinch(view, 1000, 20);
        assertEquals(1f, field(view, "mCurrentScale"), 0.001f);

        DSurfaceView small = liveView(160, 120);
        // For a 160x120 frame in the 640x480 view, the test expects no zoom at all.
        pinch(small, 100, 400);
        assertEquals(1f, field(small, "mCurrentScale"), 0.001f);
        // Fingers closer than 10 px start no zoom.
        pinch(view, 8, 400);
        assertEquals(1f, field(view, "mCurrentScale"), 0.001f);
    }

    /** A touch at this place on the screen, seen by the button under the finger at (10, 10). */
    private static MotionEvent onButton(int action, float rawX, float rawY) {
        // The raw coordinates carry the place on the screen; offsetLocation moves the local
        // coordinates back to (10, 10), so the button always sees the finger at the same point on
        // itself.
        MotionEvent event = touch(action, rawX, rawY);
        event.offsetLocation(10 - rawX, 10 - rawY);
        return event;
    }

    @Test
    public void theCaptureButtonCanBeDraggedWithoutTakingAPhoto() throws InterruptedException {
        startMain("none");
        View capture = main.findViewById(R.id.capture);
        float x = capture.getX();
        float y = capture.getY();
        capture.dispatchTouchEvent(onButton(MotionEvent.ACTION_DOWN, 200, 300));
        // The drag from (200, 300) to (150, 260) is -50, -40, the same shift the test asserts on
        // the button's position.
        capture.dispatchTouchEvent(onButton(MotionEvent.ACTION_MOVE, 150, 260));
        // A last move under 2 px leaves it a drag.
        capture.dispatchTouchEvent(onButton(MotionEvent.ACTION_MOVE, 151, 260));
        capture.dispatchTouchEvent(onButton(MotionEvent.ACTION_UP, 151, 260));
        ShadowLooper.idleMainLooper();
        assertEquals(x - 50, capture.getX(), 0.001f);
        assertEquals(y - 40, capture.getY(), 0.001f);
        // No toast means no capture ran, since a click with no camera shows a failure toast, as
        // CaptureTest checks.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
