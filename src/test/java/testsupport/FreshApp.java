package testsupport;

import app.storage.SharedPrefManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric gives each test a new application but keeps static fields: the app's
 * SharedPrefManager singleton would still hold the last test's preferences.
 */
public final class FreshApp {
    private FreshApp() {
    }

    public static void reset() {
        ReflectionHelpers.setStaticField(SharedPrefManager.class, "instance", null);
    }
}
