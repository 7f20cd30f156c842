package com.galvovik.hometeamns.view.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.galvovik.hometeamns.R;

import app.storage.SharedPrefManager;

import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.WebViewActivity;
import com.galvovik.hometeamns.view.login.LoginActivity;
import com.galvovik.hometeamns.view.points.MyPointsActivity;
import com.galvovik.hometeamns.view.resetpassword.ChangePasswordActivity;
import com.galvovik.hometeamns.view.resetpassword.ResetPasswordActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import start.DeviceHost;
import testsupport.BackendStandIn;
import testsupport.Waits;
import testsupport.FreshApp;

/** Jobs 11-17 and job 3's switch: the member's "My account" screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String BASE = "http://127.0.0.1:18080";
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

    /**
     * Sends GET when body is null and POST otherwise, and adds a bearer header only when a token
     * is given. For status 400 or higher it reads the error stream, so a refused call still
     * returns the server's JSON instead of throwing.
     */
    private static JSONObject call(String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestMethod(body == null ? "GET" : "POST");
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * True only when the response's is_success is true. A refused log-in comes back through call's
     * error stream, so this yields false instead of throwing. Mobile and password go into the JSON
     * as they are, so they must hold no quotes or backslashes.
     */
    private static boolean logsIn(String mobile, String password) throws Exception {
        return call("/login/mobile", "{\"mobile_number\":\"" + mobile + "\",\"password\":\"" + password + "\"}", null)
                .getBoolean("is_success");
    }

    /** The state the log-in and home screens leave: the tokens and the stored profile list. */
    private void signIn() throws Exception {
        signIn("91234567", "Passw0rd!");
    }

    /**
     * Logs in, saves both tokens, then fetches the profile with the new access token and stores it
     * in the list form the app keeps. ProfileActivity can then load without the login screen.
     */
    private void signIn(String mobile, String password) throws Exception {
        JSONObject tokens = call("/login/mobile", "{\"mobile_number\":\"" + mobile + "\",\"password\":\"" + password + "\"}", null)
                .getJSONObject("data");
        prefs().saveTokens(tokens.getString("access_token"), tokens.getString("refresh_token"));
        JSONObject profile = call("/profile/get", null, tokens.getString("access_token")).getJSONObject("data");
        prefs().saveProfileList(GlobalFunctionKt.buildProfileListJson(profile));
    }

    /**
     * Walks the console from the newest line back, so the latest OTP wins when several were sent.
     * It matches a line that starts with "OTP ", six digits and " for", and returns null while
     * there is none, which the until conditions use to keep waiting.
     */
    private String lastOtp() {
        List<String> lines = backend.console();
        for (int i = lines.size() - 1; i >= 0; i--) {
            Matcher m = Pattern.compile("^OTP (\\d{6}) for").matcher(lines.get(i));
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    /**
     * The code must be at least six characters long; each of the first six goes into its own box,
     * ed_enterPw_otp_1 to ed_enterPw_otp_6.
     */
    private void typeOtp(String code) {
        for (int i = 0; i < 6; i++) {
            host.type("ed_enterPw_otp_" + (i + 1), code.substring(i, i + 1));
        }
    }

    /**
     * Waits for a non-empty profile name, meaning the profile has loaded and not only that the
     * view is laid out.
     */
    private void openAccount() throws InterruptedException {
        host.start(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
        until(() -> host.find("txt_profile_name") != null
                && !((TextView) host.find("txt_profile_name")).getText().toString().isEmpty());
    }

    /** A field's text, or null while it is hidden or covered (the loading dialog covers the screen). */
    private String text(String id) {
        return host.find(id) == null ? null : ((TextView) host.find(id)).getText().toString();
    }

    /**
     * The entry count of the named spinner as Waits.options reports it; tests wait on it so
     * server-filled lists are ready before a selection.
     */
    private int options(String spinner) {
        return Waits.options(host, spinner);
    }

    /** The server has found the typed mobile number free: its status icon shows the tick. */
    private boolean mobileTicked() {
        // The tick is recognised by the drawable's resource id as Robolectric's shadow records it.
        // No status view, no drawable, or another icon all count as not ticked.
        ImageView status = (ImageView) host.find("img_field_status");
        return status != null && status.getDrawable() != null
                && shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.ic_tick;
    }

    private boolean enabled(String id) {
        // A missing view counts as disabled.
        return host.find(id) != null && host.find(id).isEnabled();
    }

    @Test
    public void resetPasswordWithTheOtpThenOnlyTheNewPasswordLogsIn() throws Exception {
        host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        host.waitSeconds(0.5);
        assertTrue(host.tap("rlt_forgot_password"));
        until(() -> host.current() instanceof ResetPasswordActivity);
        host.type("ed_phone", "91234567");
        host.type("ed_reset_dob", "05/11/1988");
        host.tap("btn_reset_proceed");
        // Waits for both the OTP boxes and the console line, since the code is typed from the
        // console.
        until(() -> host.find("ed_enterPw_otp_1") != null && lastOtp() != null);
        typeOtp(lastOtp());
        host.tap("btn_enter_otp_next");
        until(() -> host.current() instanceof ChangePasswordActivity);
        host.type("ed_new_pass", "Fresh#Pass9");
        host.type("ed_confirm_pass", "Fresh#Pass9");
        assertTrue(host.tap("btn_reset_password"));
        until(() -> host.current() instanceof PwResetSuccessActivity);
        // Only the new password logs in afterwards; the old one is refused.
        assertTrue(logsIn("91234567", "Fresh#Pass9"));
        assertFalse(logsIn("91234567", "Passw0rd!"));
    }

    @Test
    public void resetWithAWrongDateOfBirthShowsTheServersMessage() throws Exception {
        host.start(new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class));
        host.type("ed_phone", "91234567");
        host.type("ed_reset_dob", "01/01/1990");
        host.tap("btn_reset_proceed");
        until(() -> host.find("The mobile number and date of birth do not match our records.") != null);
        assertTrue(host.current() instanceof ResetPasswordActivity);
    }

    @Test
    public void aMismatchedConfirmPasswordKeepsTheButtonDisabled() throws Exception {
        // Opens the change screen directly with the extras the OTP step would pass, so the button
        // rule is checked without any server step.
        host.start(new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class)
                .putExtra("otpID", "1").putExtra("otp", "000000").putExtra("mobileNumber", "****4567"));
        host.type("ed_new_pass", "Fresh#Pass9");
        host.type("ed_confirm_pass", "Fresh#Pass8");
        assertFalse(enabled("btn_reset_password"));
        host.type("ed_confirm_pass", "Fresh#Pass9");
        assertTrue(enabled("btn_reset_password"));
    }

    @Test
    public void changePasswordChecksTheCurrentOneThenRevokesAndLeadsToLogin() throws Exception {
        signIn();
        openAccount();
        host.tap("Change Password");
        until(() -> host.current() instanceof PasswordProfileActivity);
        host.type("ed_current_password", "Passw0rd!");
        host.type("ed_new_password", "Changed#Pass7");
        host.type("ed_confirm_password", "Changed#Pass7");
        assertTrue(enabled("btn_change_password"));
        host.tap("btn_change_password");
        until(() -> host.current() instanceof PwResetSuccessActivity);
        assertTrue(backend.console().stream().anyMatch(l -> l.contains("/notification/revoke_device_token")));
        host.tap("btn_resetPw_success_submit");
        until(() -> host.current() instanceof LoginActivity);
        assertTrue(logsIn("91234567", "Changed#Pass7"));
        assertFalse(logsIn("91234567", "Passw0rd!"));
    }

    @Test
    public void theBiometricSwitchSetsTouchEnabled() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class)))
                .setCanAuthenticate(true);
        signIn();
        openAccount();
        host.tap("Settings");
        until(() -> host.find("toggle_face_id") != null);
        assertFalse(prefs().isTouchEnabled());
        host.tap("toggle_face_id");
        assertTrue(prefs().isTouchEnabled());
    }

    private void openEditProfile() throws Exception {
        signIn();
        openAccount();
        host.tap("Edit Profile");
        // Waits until the race and unit spinners each hold more than one entry, so later
        // selections have options to pick from.
        until(() -> host.current() instanceof EditProfileActivity
                && options("spinner_race") > 1 && options("spinner_unit") > 1);
    }

    /** On the open Edit Profile: postal code 520456, Get address, floor 10, unit 01, Save, until the server took it. */
    private void saveAddress520456Floor10Unit01() throws InterruptedException {
        host.type("ed_postal_code", "520456");
        host.tap("btn_get_address");
        // Get address fills the street from the postal code and loads the floors. The wait needs
        // more than two floors because index 2 is chosen next.
        until(() -> "Sample Street 4".equals(text("ed_street_name")) && options("spinner_floor") > 2);
        ((Spinner) host.find("spinner_floor")).setSelection(2);
        until(() -> options("spinner_unit") == 3);
        // The half-second pauses let each selection take effect before the next step.
        host.waitSeconds(0.5);
        ((Spinner) host.find("spinner_unit")).setSelection(1);
        host.waitSeconds(0.5);
        assertTrue(enabled("btn_edit_profile_save"));
        host.tap("btn_edit_profile_save");
        until(() -> backend.console().stream().anyMatch(l -> l.startsWith("POST /profile/save -> 200")));
    }

    @Test
    public void editedAddressIsWhatTheProfileReturnsNext() throws Exception {
        openEditProfile();
        saveAddress520456Floor10Unit01();
        // Reads the profile back over HTTP, so the assertions check what the server stored, not
        // the form.
        JSONObject profile = call("/profile/get", null, prefs().getAccessToken()).getJSONObject("data").getJSONObject("profile");
        assertEquals("520456", profile.getString("residential_address_postal_code"));
        assertEquals("10-01", profile.getString("residential_address_unit"));
        assertEquals("Sample Street 4", profile.getString("residential_address_street"));
        until(() -> host.find("Ok") != null);
        host.tap("Ok");
        host.back();
        // Back on ProfileActivity the stored profile list must contain the new postal code. Edit
        // Profile then opens with it filled in.
        until(() -> host.current() instanceof ProfileActivity && prefs().getProfileList().contains("520456"));
        host.tap("Edit Profile");
        until(() -> "520456".equals(text("ed_postal_code")));
    }

    @Test
    public void anAffiliatesSaveStoresTheAddressAndKeepsThePersonalDetails() throws Exception {
        signIn("87654321", "Affiliate!9");
        openAccount();
        host.tap("Edit Profile");
        until(() -> host.current() instanceof EditProfileActivity && host.find("ed_postal_code") != null);
        // An affiliate's form has no race spinner, and the race already in the profile must
        // survive the address save.
        assertNull(host.find("spinner_race"));
        saveAddress520456Floor10Unit01();
        JSONObject profile = call("/profile/get", null, prefs().getAccessToken()).getJSONObject("data").getJSONObject("profile");
        assertEquals("10-01", profile.getString("residential_address_unit"));
        assertEquals("Indian", profile.getString("race"));
    }

    @Test
    public void saveNeedsARaceAndASixDigitPostalCode() throws Exception {
        openEditProfile();
        assertTrue(enabled("btn_edit_profile_save"));
        ((Spinner) host.find("spinner_race")).setSelection(0);
        host.settle();
        assertFalse(enabled("btn_edit_profile_save"));
        ((Spinner) host.find("spinner_race")).setSelection(2);
        // A five-digit code is refused: the tap shows the inline error and no profile save request
        // is sent.
        host.type("ed_postal_code", "52045");
        host.settle();
        host.tap("btn_edit_profile_save");
        assertTrue(host.find("txt_error_postal_code").isShown());
        assertEquals("Please enter a 6-digit postal code.",
                ((TextView) host.find("txt_error_postal_code")).getText().toString());
        assertTrue(backend.console().stream().noneMatch(l -> l.contains("/profile/save")));
    }

    @Test
    public void aNewEmailIsVerifiedByOtpAndAWrongOtpIsRefused() throws Exception {
        openEditProfile();
        host.tap("rlt_email_edit");
        host.type("ed_field", "tan.weiming@example.org");
        until(() -> enabled("btn_dialog_verification_submit"));
        host.tap("btn_dialog_verification_submit");
        until(() -> host.current() instanceof VerifyEmailOTPActivity && lastOtp() != null);
        String code = lastOtp();
        // Of 000000 and 111111 it picks whichever differs from the real code, so this attempt is
        // sure to be refused.
        typeOtp(code.equals("000000") ? "111111" : "000000");
        host.tap("btn_verify_submit");
        until(() -> host.find("Invalid OTP. Please try again.") != null);
        // OK closes the error dialog before the real code is typed.
        host.tap("OK");
        typeOtp(code);
        host.tap("btn_verify_submit");
        until(() -> host.current() instanceof EditProfileActivity);
        JSONObject profile = call("/profile/get", null, prefs().getAccessToken()).getJSONObject("data").getJSONObject("profile");
        assertEquals("tan.weiming@example.org", profile.getString("email"));
    }

    @Test
    public void anAffiliatesNewMobileIsVerifiedByOtpAndANumberOutsideTheRulesIsNotSent() throws Exception {
        signIn("87654321", "Affiliate!9");
        openAccount();
        host.tap("Edit Profile");
        until(() -> host.current() instanceof EditProfileActivity && host.find("ed_postal_code") != null);
        host.tap("rlt_mobile_edit");
        host.type("ed_field_mobile", "91112222");
        // Submit needs the server's tick. Typing 71112222 disables the button, and retyping the
        // good number must earn the tick again.
        until(() -> mobileTicked() && enabled("btn_dialog_verification_submit"));
        host.type("ed_field_mobile", "71112222");
        assertFalse(enabled("btn_dialog_verification_submit"));
        host.type("ed_field_mobile", "91112222");
        until(() -> mobileTicked() && enabled("btn_dialog_verification_submit"));
        host.tap("btn_dialog_verification_submit");
        until(() -> host.current() instanceof VerifyEmailOTPActivity && lastOtp() != null);
        typeOtp(lastOtp());
        host.tap("btn_verify_submit");
        until(() -> backend.console().stream().anyMatch(l -> l.startsWith("POST /subscriber/verify_mobile_newmember")));
        // host.describe() is the failure message, so a failure reports the screen state. The new
        // number must log in with the affiliate's password.
        assertTrue(host.describe(), logsIn("91112222", "Affiliate!9"));
    }

    @Test
    public void deleteAccountFromSettingsEndsInLoginAndTheLogInIsRefused() throws Exception {
        signIn();
        openAccount();
        host.tap("Settings");
        until(() -> host.find("Delete account") != null);
        host.tap("Delete account");
        until(() -> host.current() instanceof DeleteConfirmationActivity);
        host.tap("btn_delete_account");
        until(() -> host.current() instanceof LoginActivity);
        // After deletion the old credentials no longer log in.
        assertFalse(logsIn("91234567", "Passw0rd!"));
    }

    @Test
    public void theDigitalCardShowsTheMembersCardsFromTheQrService() throws Exception {
        signIn();
        openAccount();
        host.tap("img_profile_qr");
        until(() -> host.current() instanceof DMCardActivity
                && ((ViewPager2) host.find("viewPager_dm_card")).getAdapter() != null);
        // The pager must hold two cards, and they must come from a successful QR service request.
        assertEquals(2, ((ViewPager2) host.find("viewPager_dm_card")).getAdapter().getItemCount());
        assertTrue(backend.console().stream().anyMatch(l -> l.startsWith("POST /portal/get_qr -> 200")));
        // The shown card's download row opens the card's download page.
        assertTrue(host.tap("Download card"));
        until(() -> host.current() instanceof WebViewActivity && host.describe().contains("/web/card-download"));
    }

    @Test
    public void pointsHistoryAndAMonthsTransactionsComeFromTheSeededHistory() throws Exception {
        signIn();
        host.start(new Intent(RuntimeEnvironment.getApplication(), MyPointsActivity.class));
        // The points history's month link marks the history as loaded. The transaction screen is
        // then opened directly with a month in the date extra.
        until(() -> host.find("Oct 2026 >") != null);
        host.start(new Intent(RuntimeEnvironment.getApplication(), TransactionHistoryActivity.class).putExtra("date", "Nov 2026"));
        until(() -> host.find("Badminton court booking") != null);
        RecyclerView list = (RecyclerView) host.find("recycler_transaction");
        // The seeded history holds two transactions for that month.
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(host.find("Deal purchase: dining voucher"));
    }
}
