/*
 * Starts the app's launcher activity under Robolectric with native graphics. It lets the activity
 * run about four seconds, draws its window into target/screen.png and then tears it down.
 */
package com.mivono.easygetwifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app: Robolectric stands for Android here. It starts the launcher
 * activity the way Android does, lets it run for a few seconds so the stand-in camera connects and
 * streams, saves a screenshot of its window to target/screen.png, and closes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Marks external storage as mounted, so the app may write its files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every media source reports a 50 ms duration and no preparation delay, so any sound the
        // app plays can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(50, 0));

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The launcher activity is looked up from the manifest rather than named in code.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> activityClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // Makes the intent explicit, as Android's launcher would, before building the activity
        // with it.
        launch.setClassName(context, launcher.activityInfo.name);
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activityClass, launch).setup();

        // Each round sleeps 100 ms of real time and then moves looper time 100 ms. Worker threads
        // thus get real time while main-thread work posted by them runs in step: 40 rounds make
        // about 4 s.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View window = controller.get().getWindow().getDecorView();
        // The decor view has a size only after setup has made it visible.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // "chd" is printed when the property is unset, matching the CHD client's default.
        System.out.println("Saved target/screen.png; camera: " + System.getProperty("camera", "chd"));
        // Tears the activity down in Android's order, so it can release its threads and stream.
        controller.pause().stop().destroy();
    }
}
