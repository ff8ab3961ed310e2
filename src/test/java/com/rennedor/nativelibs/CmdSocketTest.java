/*
 * Sends CmdSocket commands and collects the replies it posts to a main-looper handler. The system
 * property "camera" chooses which camera NativeLibs answers as, or a shadow replaces one native
 * reply. Crashes on the socket's own threads are caught through the default uncaught-exception
 * handler, which is restored after each test.
 */
package com.rennedor.nativelibs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CmdSocketTest {
    /**
     * A Looper recycles each message after dispatch, so the handler stores a copy made by
     * Message.obtain.
     */
    private final List<Message> answers = new ArrayList<>();
    private final CmdSocket socket = new CmdSocket(RuntimeEnvironment.getApplication());

    /**
     * Kept so a test that swaps in its own handler cannot leak it into later tests.
     */
    private final Thread.UncaughtExceptionHandler hostHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void switchCamerasBack() {
        System.clearProperty("camera");
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
    }

    /**
     * Sets the handler, sends, then polls up to 100 times 20 ms (about 2 s) of real time. Each
     * round idles the main looper so a reply posted from the worker thread is delivered. Exactly
     * one reply must arrive.
     */
    private CmdSocket.CmdParams send(int cmdType, int value) throws InterruptedException {
        socket.setHandler(new Handler(Looper.getMainLooper(), message -> answers.add(Message.obtain(message))));
        CmdSocket.CmdParams params = socket.new CmdParams();
        params.cmdType = cmdType;
        params.value = value;
        socket.sendCommand(params);
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, answers.size());
        return params;
    }

    @Test
    public void brightnessCommandsThatNoCameraAnswers() throws InterruptedException {
        System.setProperty("camera", "none");
        List<Throwable> crashes = new ArrayList<>();
        // An exception on the socket's worker thread would otherwise end only that thread and go
        // unseen by the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        CmdSocket.CmdParams ask = socket.new CmdParams();
        ask.cmdType = CmdSocket.CMD_GET_CAMERA_BRIGHTNESS;
        // This command is sent before any handler is set, and nothing is awaited for it. The empty
        // crash list at the end shows that handling it did not throw.
        socket.sendCommand(ask);
        CmdSocket.CmdParams params = send(CmdSocket.CMD_SET_CAMERA_BRIGHTNESS, 80);
        assertEquals(34, answers.get(0).what);
        // When no camera answers, the socket writes -65535 back into the params it was given.
        assertEquals(-65535, params.value);
        assertEquals(Arrays.asList(), crashes);
    }

    @Test
    public void theResolutionReplyListsEachWidthAndHeight() throws InterruptedException {
        System.setProperty("camera", "ml");
        send(CmdSocket.CMD_GET_CAMERA_RESOLUTION, 0);
        assertEquals(35, answers.get(0).what);
        // Each reply entry becomes "width*height"; the frame rate byte is dropped.
        assertEquals(Arrays.asList("1280*960", "1024*768", "800*600"), answers.get(0).obj);
    }

    /** A camera whose reply claims three entries but holds one and a half. */
    @Implements(NativeLibs.class)
    public static class ShortReply {
        /**
         * Replaces NativeLibs.nativeCmdGetResolution for the tests that list this class as a
         * shadow.
         */
        @Implementation
        protected static byte[] nativeCmdGetResolution(String ip) {
            return new byte[] {3, (byte) 0x80, 0x02, (byte) 0xE0, 0x01, 30, 0x20, 0x03};
        }
    }

    /**
     * NativeLibs is not an Android class, so its package must be instrumented for the shadow to
     * take effect.
     */
    @Test
    @Config(shadows = ShortReply.class, instrumentedPackages = "com.rennedor.nativelibs")
    public void aShortResolutionReplyListsOnlyTheWholeEntries() throws InterruptedException {
        send(CmdSocket.CMD_GET_CAMERA_RESOLUTION, 0);
        assertEquals(35, answers.get(0).what);
        // Only the complete entry is listed; the partial trailing one is dropped instead of being
        // read past the end.
        assertEquals(Arrays.asList("640*480"), answers.get(0).obj);
    }
}
