package testsupport;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import android.widget.Spinner;

import start.DeviceHost;

/** Lets the device run, a tenth of a second at a time for at most 15 s, until the condition holds. */
public final class Waits {
    private Waits() {
    }

    public static void until(DeviceHost host, BooleanSupplier condition) throws InterruptedException {
        until(host, condition, () -> "");
    }

    /** As until, the failure message ending with more (for example the backend's console). */
    public static void until(DeviceHost host, BooleanSupplier condition, Supplier<Object> more) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            host.waitSeconds(0.1);
        }
        assertTrue(host.describe() + more.get(), condition.getAsBoolean());
    }

    /** A shown spinner's number of items; 0 while it is hidden or covered, as by the loading dialog. */
    public static int options(DeviceHost host, String spinner) {
        Spinner s = (Spinner) host.find(spinner);
        return s == null ? 0 : s.getCount();
    }
}
