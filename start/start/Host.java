/*
 * Runs only HostSession's run method as a one-method JUnit request, so its declared runner
 * applies, and prints each failure's trace to standard error.
 */
package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Main class of the start command: runs HostSession inside Robolectric's sandbox. */
public final class Host {
    private Host() {
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(HostSession.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Status 1 means at least one failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
