/*
 * Checks affiliate and guest registration end to end by driving the sign-up screen through a
 * device host against a local BackendStandIn. Each test starts from a reset app and a new backend,
 * then opens the registration activity and waits for its first page before acting. The backend is
 * closed after each test. The helpers type into views by id, tap buttons, and read one-time codes
 * from the backend's console output, while Waits.until polls each condition through the host. A
 * run counts as a success when the payment confirmation screen appears and an access token is
 * stored.
 */
package com.galvovik.hometeamns.view.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.storage.SharedPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import start.DeviceHost;
import testsupport.BackendStandIn;
import testsupport.Waits;
import testsupport.FreshApp;

/** Jobs 20 and 21: register an affiliate account, register a guest account. */
@RunWith(RobolectricTestRunner.class)
public class AffiliateGuestJobsTest {
    private BackendStandIn backend;
    private final DeviceHost host = new DeviceHost();

    @Before
    public void setUp() throws Exception {
        // The reset runs before the backend and the activity start, so state left by an earlier
        // test cannot reach this test's first screen.
        FreshApp.reset();
        backend = new BackendStandIn();
        host.start(new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class));
        until(() -> host.find("Ordinary Membership") != null);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private void until(BooleanSupplier condition) throws InterruptedException {
        Waits.until(host, condition);
    }

    /** The newest code the stand-in printed for this mobile number. */
    private String otpFor(String mobile) throws InterruptedException {
        // The mobile number is built into the pattern, so only codes sent to that number match.
        // For example, a line "OTP 123456 for +65" followed by that number gives group 1 =
        // "123456".
        Pattern otp = Pattern.compile("OTP (\\d{6}) for \\+65 " + mobile);
        // This blocks until at least one matching line is logged, so the stream below is never
        // empty when get() is called.
        until(() -> backend.console().stream().anyMatch(l -> otp.matcher(l).find()));
        // reduce((a, b) -> b) keeps the last matching line, so if a code was sent again, the
        // newest one wins over earlier ones.
        return backend.console().stream().map(otp::matcher).filter(Matcher::find).reduce((a, b) -> b).get().group(1);
    }

    private void enterMembershipId(String id) throws InterruptedException {
        host.tap("card_affiliate");
        until(() -> host.find("Partner Club Member") != null);
        host.tap("btn_sign_up_next");
        until(() -> host.find("ed_membership_id") != null);
        host.type("ed_membership_id", id);
        host.tap("btn_id_proceed");
    }

    /**
     * Every field gets the same valid value except the username, which each test varies to fail or
     * pass its check.
     */
    private void fillAccount(String username) {
        host.type("ed_full_name", "Ong Bee Hwa");
        host.type("ed_dob", "02/02/1992");
        host.type("ed_mobile_no", "83334444");
        host.type("ed_personal_email", "beehwa.ong@example.com");
        host.type("ed_user_name", username);
        host.type("ed_password", "Passw0rd!");
        host.type("ed_confirm_password", "Passw0rd!");
    }

    private void typeOtp(String code) {
        // The code is split over six boxes, one character each: "482913" puts "4" in box 1 and "3"
        // in box 6. A code shorter than six characters makes substring throw.
        for (int i = 0; i < 6; i++) {
            host.type("ed_enterPw_otp_" + (i + 1), code.substring(i, i + 1));
        }
        host.tap("btn_verify_next");
    }

    @Test
    public void aNewAffiliateRegistersThroughTheOtpAndIsLoggedIn() throws Exception {
        enterMembershipId("PC100200");
        until(() -> host.find("btn_affiliate_next") != null);
        fillAccount("beehwa92");
        host.tap("btn_affiliate_next");
        until(() -> host.find("ed_enterPw_otp_1") != null);
        typeOtp(otpFor("83334444"));
        until(() -> host.current() instanceof PaymentConfirmationActivity);
        assertNotNull(SharedPrefManager.Companion.getInstance(RuntimeEnvironment.getApplication()).getAccessToken());
    }

    @Test
    public void aShortUsernameAndAWrongOtpAreRefused() throws Exception {
        enterMembershipId("PC100200");
        until(() -> host.find("btn_affiliate_next") != null);
        fillAccount("bee92");
        host.tap("btn_affiliate_next");
        // The five-character username is refused at once, and the OTP step never opens.
        assertTrue(host.find("txt_error_username") != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.galvovik.hometeamns.R.string.error_message_affiliate_username),
                ((TextView) host.find("txt_error_username")).getText().toString());
        assertTrue(host.find("ed_enterPw_otp_1") == null);
        host.type("ed_user_name", "beehwa92");
        host.tap("btn_affiliate_next");
        until(() -> host.find("ed_enterPw_otp_1") != null);
        String code = otpFor("83334444");
        // The typed code always differs from the real one: it is "000000", or "111111" when the
        // real code happens to be "000000".
        typeOtp(code.equals("000000") ? "111111" : "000000");
        until(() -> host.find("Invalid OTP. Please try again.") != null);
        assertFalse(host.current() instanceof PaymentConfirmationActivity);
    }

    @Test
    public void anAlreadyRegisteredMembershipIdIsSentToLogIn() throws Exception {
        host.tap("card_affiliate");
        until(() -> host.find("Passion Card Member") != null || host.find("Partner Club Member") != null);
        ((androidx.viewpager2.widget.ViewPager2) host.find("viewPager")).setCurrentItem(1, false);
        // setCurrentItem(1, false) jumps to the page without animation, and settle lets that page
        // lay out before its button is tapped.
        host.settle();
        host.tap("btn_sign_up_next");
        until(() -> host.find("ed_membership_id") != null);
        host.type("ed_membership_id", "PS500600");
        host.tap("btn_id_proceed");
        until(() -> host.find(RuntimeEnvironment.getApplication().getString(com.galvovik.hometeamns.R.string.registered_already)) != null);
        assertTrue(host.find("btn_affiliate_next") == null);
        // The dialog has no negative label, so no Cancel row.
        assertTrue(host.find("rlt_dialog_error2_negative") == null);
    }

    @Test
    public void aGuestRegistersThroughTheOtpAndIsLoggedIn() throws Exception {
        host.tap("card_guest");
        until(() -> host.find("btn_guest_next") != null);
        fillAccount("beehwa92");
        // Filling the form does not by itself guarantee the button is enabled at that moment.
        // Waiting first avoids tapping a disabled button.
        until(() -> host.find("btn_guest_next").isEnabled());
        host.tap("btn_guest_next");
        until(() -> host.find("ed_otp") != null);
        host.type("ed_otp", otpFor("83334444"));
        host.tap("btn_verify_otp");
        until(() -> host.current() instanceof PaymentConfirmationActivity);
        assertNotNull(SharedPrefManager.Companion.getInstance(RuntimeEnvironment.getApplication()).getAccessToken());
        assertTrue(((TextView) host.find("txt_confirmation_message")).getText().toString().contains("guest account"));
    }
}
