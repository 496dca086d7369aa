package com.dorredor.bassbooster.musicplayer.free.musicplayer;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the backend stand-in (stubs/backend/server.py) on the port that the tests' proxy settings
 * (pom.xml) name, and waits for the app's background threads.
 */
final class Backend {

    private static Process process;

    static void start() throws Exception {
        String port = System.getProperty("http.proxyPort");
        process = new ProcessBuilder("python3", "stubs/backend/server.py", port).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/backend.log"))).start();
        // Up to 100 attempts 50 ms apart, so roughly five seconds before giving up.
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", Integer.parseInt(port)).close();
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("the backend stand-in did not start");
    }

    static void stop() throws Exception {
        if (process != null) {
            process.destroy();
            // Waiting for the exit keeps a later start from racing a server that still holds the
            // port.
            process.waitFor();
            process = null;
        }
    }

    /** Runs the main looper and its clock for 100 ms (frames lay out and draw the screen). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper (its clock too, for frames) until the condition holds (10 s at most). */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // The real sleep gives the app's own threads wall-clock time, which idling the looper
            // alone does not provide.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
