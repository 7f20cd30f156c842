package com.galvovik.hometeamns.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.storage.SharedPrefManager;

import com.galvovik.hometeamns.view.GuestHomeActivity;
import com.galvovik.hometeamns.view.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import start.DeviceHost;
import testsupport.BackendStandIn;
import testsupport.Waits;
import testsupport.FreshApp;

/** Jobs 2, 3 and 10: log in with mobile number and password (or read the instructions), biometric log in, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private BackendStandIn backend;
    private final DeviceHost host = new DeviceHost();

    @Before
    public void setUp() throws Exception {
        FreshApp.reset();
        backend = new BackendStandIn();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private SharedPrefManager prefs() {
        return SharedPrefManager.Companion.getInstance(RuntimeEnvironment.getApplication());
    }

    private void until(BooleanSupplier condition) throws InterruptedException {
        Waits.until(host, condition);
    }

    private void openLogin() throws InterruptedException {
        host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        host.waitSeconds(0.5);
    }

    private void logIn(String mobile, String password) throws InterruptedException {
        openLogin();
        host.type("ed_mobile_no", mobile);
        host.type("ed_password", password);
        host.tap("btn_login");
    }

    @Test
    public void theRightPasswordOpensHomeAndStoresTheTokens() throws Exception {
        logIn("91234567", "Passw0rd!");
        until(() -> host.find("btn_skip") != null);
        host.tap("btn_skip");
        until(() -> host.current() instanceof HomeActivity);
        assertNotNull(prefs().getAccessToken());
        assertNotNull(prefs().getRefreshToken());
    }

    @Test
    public void biometricLogInReplaysTheSavedUser() throws Exception {
        prefs().saveUser("weiming88", "Passw0rd!");
        // commit writes synchronously, so the flag is stored before the login screen opens.
        prefs().userPrefs.edit().putBoolean("touch_enabled", true).commit();
        openLogin();
        assertTrue(host.tap("ib_fingerPrint"));
        // Robolectric's biometric shadow completes the prompt. The app then logs in with the saved
        // user, which must show in the console as a successful POST.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        until(() -> host.current() instanceof HomeActivity);
        assertNotNull(prefs().getAccessToken());
        assertTrue(backend.console().stream().anyMatch(l -> l.startsWith("POST /login/mobile -> 200")));
    }

    @Test
    public void allowingBiometricLogInAfterThePasswordSavesTheUserForTheFingerprint() throws Exception {
        logIn("91234567", "Passw0rd!");
        // btn_allow accepts the offer after log-in, and host.finger(true) answers the fingerprint
        // prompt. The user stored is then the mobile number, and touch is enabled.
        until(() -> host.find("btn_allow") != null);
        host.tap("btn_allow");
        assertTrue(host.finger(true));
        until(() -> host.current() instanceof HomeActivity);
        assertEquals("91234567", prefs().getUser());
        assertTrue(prefs().isTouchEnabled());
    }

    @Test
    public void logOutClearsTheTokensAndReturnsToLogin() throws Exception {
        logIn("91234567", "Passw0rd!");
        until(() -> host.find("btn_skip") != null);
        host.tap("btn_skip");
        until(() -> host.current() instanceof HomeActivity);
        // Home asks for location permission; Cancel closes that dialog so the menu can be reached.
        until(() -> host.find("Location permission") != null);
        host.tap("Cancel");
        // The menu opens the drawer; while the profile is still loading the drawer's list is
        // rebuilt, so a person taps the menu again until Logout shows.
        until(() -> host.find("Logout") != null || host.tap("rlt_menu") && false);
        assertTrue(host.tap("Logout"));
        until(() -> host.current() instanceof LoginActivity);
        assertNull(prefs().getAccessToken());
        // Log-out must also revoke the device's notification token on the server.
        assertTrue(backend.console().stream().anyMatch(l -> l.contains("/notification/revoke_device_token")));
    }

    @Test
    public void theInstructionsLinkLeadsAGuestToTheGuestHome() throws Exception {
        openLogin();
        assertTrue(host.tap("txt_read_instruction"));
        assertNotNull(host.find("btn_instruction_ok"));
        // The footer's second link, by its words.
        assertTrue(host.tap("continue as Guest"));
        until(() -> host.current() instanceof GuestHomeActivity);
    }

    @Test
    public void aGuestWhoAllowsLocationWithNoFixYetStillGetsTheHomePage() throws Exception {
        openLogin();
        host.tap("tv_continue_guest");
        until(() -> host.find("Location permission") != null);
        host.tap("OK");
        until(() -> backend.console().stream().anyMatch(l -> l.contains("/homepage/get_by_guest")));
    }

    @Test
    public void anEmptyMobileNumberIsRefusedBeforeAnyRequest() throws Exception {
        openLogin();
        host.type("ed_password", "Passw0rd!");
        host.tap("btn_login");
        // Each empty field is caught on the device and shown as a toast. The console check then
        // proves no log-in request was sent for either case.
        assertEquals("Mobile Number cannot be empty", ShadowToast.getTextOfLatestToast());
        host.type("ed_mobile_no", "91234567");
        host.type("ed_password", "");
        host.tap("btn_login");
        assertEquals("Password cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.console().stream().noneMatch(l -> l.contains("/login/mobile")));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        logIn("91234567", "wrong-password");
        // The server's error text is shown on the login screen, and no token is stored.
        until(() -> host.find("Invalid mobile number or password.") != null);
        assertTrue(host.current() instanceof LoginActivity);
        assertNull(prefs().getAccessToken());
    }
}
