/*
 * Shared setup for tests that run MainActivity under Robolectric. Each test picks a camera through
 * the "camera" system property, and startMain builds the activity and waits for its first frame.
 * The helpers find the live view, list saved photos, build multi-finger touches and poll until a
 * condition holds. The teardown closes the activity and disconnects the shared CHD client, so no
 * connection carries over into the next test.
 */
package com.mivono.easygetwifi;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.mivono.easygetwifi.Application.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import ChirdSdk.CHDVideoRequestClient;

import static org.junit.Assert.assertTrue;

/** Runs the app as Android would under Robolectric, with the stand-in cameras. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Set by startMain; it stays null in tests that never start MainActivity, which tearDownHost
     * checks before closing anything.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    /** How many times the shutter sound was loaded. */
    protected final AtomicInteger sounds = new AtomicInteger();

    @Before
    public void setUpHost() {
        // Default camera for every test; startMain overrides it.
        System.setProperty("camera", "chd");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each load of a media source counts one sound and reports a 50 ms clip with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            sounds.incrementAndGet();
            return new ShadowMediaPlayer.MediaInfo(50, 0);
        });
    }

    @After
    public void tearDownHost() throws InterruptedException {
        if (controller != null) {
            controller.pause().stop().destroy();
            // Lets a connect attempt that was under way end before the next test.
            Thread.sleep(600);
            CHDVideoRequestClient.getInstance().disconnectDevice();
        }
        System.clearProperty("camera");
    }

    protected MainActivity startMain(String camera) throws InterruptedException {
        System.setProperty("camera", camera);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The "none" case skips the frame wait, which would otherwise fail the test through
        // waitFor's final assertion.
        if (!camera.equals("none")) {
            waitFor(() -> hasFrame(1280, 960));
        }
        return main;
    }

    protected DSurfaceView streamView() {
        ViewGroup videoLayout = main.findViewById(R.id.video_layout);
        // Returns the first DSurfaceView child of the video layout, or null while none is
        // attached.
        for (int i = 0; i < videoLayout.getChildCount(); i++) {
            if (videoLayout.getChildAt(i) instanceof DSurfaceView) {
                return (DSurfaceView) videoLayout.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the live view is shown and has a frame of this size. */
    protected boolean hasFrame(int width, int height) {
        DSurfaceView view = streamView();
        return view != null && view.mImageWidth == width && view.mImageHeight == height;
    }

    protected static File[] photos() {
        return new File(AppConfig.getImageFileStoragePath()).listFiles();
    }

    /** A touch with one pointer per x, y pair. */
    protected static MotionEvent touch(int action, float... xy) {
        // An odd trailing value is dropped; for example touch(ACTION_MOVE, 100, 200, 500, 200)
        // gives pointer 0 at (100, 200) and pointer 1 at (500, 200).
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0 and precision is 1, so only the action, pointer ids and
        // coordinates matter.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Lets the app's threads and its main looper run until the condition holds, 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 50 ms so background threads can run, then advances the main looper by
        // 50 ms; 200 rounds give the 10 s bound.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Checked once more so that the test fails if the bound ran out.
        assertTrue(condition.getAsBoolean());
    }
}
