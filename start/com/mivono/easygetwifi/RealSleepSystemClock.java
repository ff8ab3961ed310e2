package com.mivono.easygetwifi;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's part: on Android, SystemClock.sleep blocks the calling thread. Robolectric's clock
 * instead moves the app's time on without waiting, so a thread that polls with it (CmdSocket's
 * key thread) would race the main looper's time ahead. This lets sleep wait for real, as on a
 * device, and hands every other call to Robolectric's own clock.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Implementation
    protected static void deepSleep(long millis) {
        ShadowPausedSystemClock.deepSleep(millis);
    }

    @Implementation
    protected static boolean setCurrentTimeMillis(long millis) {
        return ShadowPausedSystemClock.setCurrentTimeMillis(millis);
    }

    @Implementation
    protected static long uptimeMillis() {
        return ShadowPausedSystemClock.uptimeMillis();
    }

    @Implementation(minSdk = 31)
    protected static long uptimeNanos() {
        return ShadowPausedSystemClock.uptimeNanos();
    }

    @Implementation
    protected static long elapsedRealtime() {
        return ShadowPausedSystemClock.elapsedRealtime();
    }

    @Implementation
    protected static long elapsedRealtimeNanos() {
        return ShadowPausedSystemClock.elapsedRealtimeNanos();
    }

    @Implementation
    protected static long currentThreadTimeMillis() {
        return ShadowPausedSystemClock.currentThreadTimeMillis();
    }

    @Implementation
    protected static long currentThreadTimeMicro() {
        return ShadowPausedSystemClock.currentThreadTimeMicro();
    }

    @Implementation
    protected static long currentTimeMicro() {
        return ShadowPausedSystemClock.currentTimeMicro();
    }

    @Implementation(minSdk = 28)
    protected static long currentNetworkTimeMillis() {
        return ShadowPausedSystemClock.currentNetworkTimeMillis();
    }

    @Resetter
    public static void reset() {
        ShadowPausedSystemClock.reset();
    }
}
