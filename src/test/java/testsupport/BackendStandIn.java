/*
 * Runs the backend Python script as a child process on a fixed port for one test, blocks until it
 * reports that it is listening, and then collects everything it prints on a daemon thread. Tests
 * search those lines through console(). close destroys the process, so each instance owns one
 * server for the length of a test.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in (stubs/backend/server.py) on the port the app's api_base_url names. */
public final class BackendStandIn implements AutoCloseable {
    private final Process process;
    /**
     * Guarded by its own monitor: the reader thread appends to it and console() copies it.
     */
    private final List<String> console = new ArrayList<>();

    public BackendStandIn(String... args) throws IOException {
        // Caller arguments come after the port, for example "--seed" and a file path.
        List<String> command = new ArrayList<>(Arrays.asList(python(), "stubs/backend/server.py", "--port", "18080"));
        command.addAll(Arrays.asList(args));
        // Merges standard error into standard output, so a failing server's messages reach the
        // console and one reader drains both streams.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // The child's PATH comes from the host.path system property, with a short default when it
        // is unset.
        builder.environment().put("PATH", System.getProperty("host.path", "/usr/bin:/bin"));
        process = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Blocks until the first line; null means the process exited before printing anything, and
        // any line without "listening" fails the constructor with that line in the message.
        String line = out.readLine();
        if (line == null || !line.contains("listening")) {
            throw new IOException("the backend stand-in did not start: " + line);
        }
        // Reads the remaining output until the stream ends when the process exits; as a daemon it
        // does not keep the JVM alive.
        Thread reader = new Thread(() -> {
            try {
                for (String l = out.readLine(); l != null; l = out.readLine()) {
                    synchronized (console) {
                        console.add(l);
                    }
                }
            } catch (IOException ignored) {
                // the stand-in stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** The lines the stand-in printed so far (requests, and the OTP codes it would have sent). */
    public List<String> console() {
        synchronized (console) {
            // Returns a copy, so callers can stream over it while the reader keeps appending.
            return new ArrayList<>(console);
        }
    }

    private static String python() {
        // Takes the first executable python3 found in the host.path directories, in order, and
        // otherwise falls back to the fixed path.
        for (String dir : System.getProperty("host.path", "/usr/bin").split(File.pathSeparator)) {
            File candidate = new File(dir, "python3");
            if (candidate.canExecute()) {
                return candidate.getPath();
            }
        }
        return "/usr/bin/python3";
    }

    /** Runs the main looper, where network replies are delivered, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 15 s deadline; the condition is checked after each idle, with a 50 ms sleep between
        // rounds so that network threads can deliver.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // idle runs the main looper's tasks that are already due; it does not move the looper
            // clock forward.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    @Override
    public void close() {
        process.destroy();
    }
}
