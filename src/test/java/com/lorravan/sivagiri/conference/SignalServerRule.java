/*
 * JUnit rule that starts the signalling server as a separate JVM before each test and stops it
 * after each test. The server's combined output goes to a log file. The rule's helpers poll that
 * file for readiness and joins, and waitFor runs the Robolectric main looper between checks.
 */
package com.lorravan.sivagiri.conference;

import android.os.Looper;

import com.lorravan.sivagiri.R;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the signalling server (stubs/server) as its own process on the port that SIO_URL names. */
public class SignalServerRule extends ExternalResource {

    /**
     * Receives both output streams of the server; the helpers below read the whole file on each
     * check.
     */
    private final File log = new File("target/signal-server.log");
    private Process process;

    @Override
    protected void before() throws Exception {
        // The port comes from SIO_URL, so the app and the server agree on it.
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.SIO_URL)).getPort();
        // Runs signalling.SignalServer on the test class path with the current JVM, a 128 MB heap
        // and only the first JIT tier.
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Xmx128m",
                "-XX:TieredStopAtLevel=1", "-cp", System.getProperty("java.class.path"),
                "signalling.SignalServer", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(log).start();
        // Stops waiting on "listening" or on process exit, so a server that died fails at once
        // with its log instead of after the 60-second timeout.
        waitFor("the signalling server", () -> log().contains("listening") || !process.isAlive());
        if (!process.isAlive()) fail("signalling server did not start:\n" + log());
    }

    @Override
    protected void after() {
        try {
            process.getOutputStream().close();
            // Input is closed first; a process still alive after 5 seconds is killed and then
            // awaited.
            if (!process.waitFor(5, TimeUnit.SECONDS)) process.destroyForcibly().waitFor();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the server has put the client with this id in its room. */
    void awaitJoined(String id) throws Exception {
        // The trailing space keeps one id from matching a longer id that starts with it.
        waitFor("server to join " + id, () -> log().contains("joined " + id + " "));
    }

    String log() throws Exception {
        // Returns empty text until the server has created the file.
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Runs the main looper (socket events reach the activities through it) until the condition holds. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // 60-second limit; the condition is checked right after each idle, so a condition already
        // true returns on the first pass.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.nanoTime() > end) fail("timed out waiting for " + what);
            // The 20 ms pause gives socket threads time to deliver events before the next idle.
            Thread.sleep(20);
        }
    }
}
