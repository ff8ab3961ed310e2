package standin;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for the camera devices themselves, shared by the ChirdSdk and com.rennedor.nativelibs
 * stand-ins: which camera is switched on (system property "camera": chd, the default, ml or none,
 * read at each connect), the camera's Wi-Fi name, and the frames it sends. No network is used.
 */
public final class StandInCamera {
    public static volatile String wifiName = "EasyGet-Camera";

    private StandInCamera() {
    }

    public static boolean isOn(String camera) {
        return camera.equals(System.getProperty("camera", "chd"));
    }

    /** A frame of the given size, filled with a grey level computed from the brightness. */
    public static Bitmap frame(int width, int height, int brightness) {
        int grey = Math.max(0, Math.min(255, brightness));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(grey, grey, grey));
        return bitmap;
    }

    /** Runs a frame loop a few times a second on a daemon thread of its own until stop(). */
    public static final class Stream {
        private volatile Thread thread;

        public synchronized void start(final Runnable tick) {
            if (thread != null) {
                return;
            }
            final Thread own = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (thread == Thread.currentThread()) {
                        tick.run();
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "stand-in camera stream");
            own.setDaemon(true);
            thread = own;
            own.start();
        }

        public synchronized void stop() {
            thread = null;
        }

        public boolean isRunning() {
            return thread != null;
        }
    }
}
