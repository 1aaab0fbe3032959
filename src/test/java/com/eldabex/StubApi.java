package com.eldabex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test support: starts the web API stand-in (stubs/api_server.py) once per JVM on a free port of
 * this machine and points the app's ApiClient at it; waits on the main looper; reads the screen.
 */
public final class StubApi {

    private static boolean started;

    private StubApi() {
    }

    /** Makes sure the stand-in runs; call it before the app makes its first request. */
    public static synchronized void start() {
        if (started) return;
        started = true;
        try {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            final Process server = new ProcessBuilder("python3", "stubs/api_server.py", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(new File("target/api-stand-in.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            System.setProperty("api.base_url", "http://127.0.0.1:" + port + "/");
            for (long end = System.currentTimeMillis() + 10_000; ; Thread.sleep(50)) {
                try (Socket probe = new Socket("127.0.0.1", port)) {
                    break;
                } catch (java.io.IOException notYet) {
                    if (System.currentTimeMillis() > end) throw notYet;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of every shown TextView (buttons too) under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
