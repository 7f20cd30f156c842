/*
 * The tests drive the guest and e-wallet screens end to end through DeviceHost, which starts
 * activities and taps or types on views found by id or visible text. A BackendStandIn server
 * answers each request and logs it to a console. The helpers chain in order: openGuestHome gets
 * past the login screen and the location prompt, askForCode fills the guest panel, and enterCode
 * types the code that lastCode reads from the console. Member tests skip the UI login: logInMember
 * stores tokens fetched directly, then the wallet is opened and a voucher is redeemed by sliding
 * and typing a merchant ID.
 */
package com.galvovik.hometeamns.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import app.storage.SharedPrefManager;

import com.galvovik.hometeamns.view.clubhouse.ClubhouseActivity;
import com.galvovik.hometeamns.view.eWallet.EWalletDetailActivity;
import com.galvovik.hometeamns.view.eWallet.EWalletVoucherActivity;
import com.galvovik.hometeamns.view.eWallet.RedeemSuccessActivity;
import com.galvovik.hometeamns.view.facilities.MyBookingActivity;
import com.galvovik.hometeamns.view.login.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import start.DeviceHost;
import testsupport.BackendStandIn;
import testsupport.Waits;
import testsupport.FreshApp;

/** Jobs 4, 5 and 31: browse as a guest, the guest's OTP sign-in, e-wallet vouchers. */
@RunWith(RobolectricTestRunner.class)
public class GuestEWalletJobsTest {
    private static final String GUEST_MOBILE = "82345678";
    private static final String GUEST_EMAIL = "lim.jiahui@example.com";
    private static final String COFFEE = "Free coffee at the clubhouse cafe";
    /**
     * Each test gets its own backend, and tearDown closes it even when the test fails.
     */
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

    private void until(BooleanSupplier condition) throws InterruptedException {
        // Every wait in these tests is passed to Waits.until together with the host.
        Waits.until(host, condition);
    }

    private boolean requested(String path) {
        // Console lines read like "POST /homepage/get_by_guest -> 200", so a substring can match a
        // method, path and status together, or just a path.
        return backend.console().stream().anyMatch(l -> l.contains(path));
    }

    private void openGuestHome() throws InterruptedException {
        host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        host.waitSeconds(0.5);
        assertTrue(host.tap("tv_continue_guest"));
        // The guest home opens with a location prompt. Cancel declines it, and the tile text is
        // awaited only after that.
        until(() -> host.current() instanceof GuestHomeActivity && host.find("Location permission") != null);
        host.tap("Cancel");
        until(() -> host.find("Villa Access") != null);
    }

    /** Fills the guest panel after a tile that needs it and asks for the code. */
    private void askForCode(String tile, String mobile, String email) throws InterruptedException {
        openGuestHome();
        // The tile must open the guest panel, because the mobile and email fields exist only then.
        assertTrue(host.tap(tile));
        host.type("ed_guest_login_mobile", mobile);
        host.type("ed_guest_login_email", email);
        assertTrue(host.tap("btn_guest_login_confirm"));
        until(() -> host.current() instanceof NewOTPActivity);
    }

    private void enterCode(String code) throws InterruptedException {
        // One digit goes into each box, from ed_new_otp_1 to ed_new_otp_6; a code shorter than six
        // characters throws.
        for (int i = 0; i < 6; i++) {
            host.type("ed_new_otp_" + (i + 1), code.substring(i, i + 1));
        }
        assertTrue(host.tap("btn_new_otp_next"));
    }

    private String lastCode() {
        List<String> console = backend.console();
        // The scan runs from the end, so the newest "OTP <code>" line wins when several codes were
        // sent.
        for (int i = console.size() - 1; i >= 0; i--) {
            if (console.get(i).startsWith("OTP ")) {
                return console.get(i).split(" ")[1];
            }
        }
        throw new AssertionError("no code on the stand-in's console");
    }

    /** A member's session, as the log-in screen stores it. */
    private void logInMember() throws Exception {
        // This logs in without the UI. The reply's tokens are saved where the app reads them, so
        // the next screen opens as a member.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:18080/login/mobile").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write("{\"mobile_number\":\"91234567\",\"password\":\"Passw0rd!\"}".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject data = new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        SharedPrefManager.Companion.getInstance(RuntimeEnvironment.getApplication())
                .saveTokens(data.getString("access_token"), data.getString("refresh_token"));
    }

    private void openWallet() throws InterruptedException {
        host.start(new Intent(RuntimeEnvironment.getApplication(), EWalletVoucherActivity.class));
        until(() -> host.find(COFFEE) != null);
    }

    private void slideAndRedeem(String merchantId) throws InterruptedException {
        // Sliding the bar opens the merchant dialog, and its field and button are used only after
        // its label appears.
        assertTrue(host.slide("seekBar_e_wallet_slide"));
        until(() -> host.find("Merchant ID No:") != null);
        host.type("ed_confirm_editText", merchantId);
        assertTrue(host.tap("btn_confirm_positive"));
    }

    private void redeemCoffee() throws Exception {
        logInMember();
        openWallet();
        assertTrue(host.tap(COFFEE));
        until(() -> host.current() instanceof EWalletDetailActivity);
        slideAndRedeem("CLUB-CAFE-01");
        until(() -> host.current() instanceof RedeemSuccessActivity);
    }

    @Test
    public void aGuestBrowsesTheHomeAndOpensAClubhouse() throws Exception {
        openGuestHome();
        assertTrue(requested("POST /homepage/get_by_guest -> 200"));
        assertTrue(host.tap("Villa Access"));
        assertNotNull(host.find("btn_guest_login_confirm"));
        assertTrue(host.tap("btn_guest_login_cancel"));
        assertTrue(host.tap("Clubhouses"));
        until(() -> host.current() instanceof ClubhouseActivity);
    }

    @Test
    public void aVillaGuestSignsInWithTheCodeAndSeesTheirBookings() throws Exception {
        askForCode("Villa Access", GUEST_MOBILE, GUEST_EMAIL);
        enterCode(lastCode());
        // The success text appears first, and the bookings screen must then show the guest's
        // booking.
        until(() -> host.find("Verification Success!") != null);
        until(() -> host.current() instanceof MyBookingActivity && host.find("Bay Villa A") != null);
    }

    @Test
    public void aVillaGuestsViewDetailsOnTheSharedBookingReachesItsDoorQr() throws Exception {
        askForCode("Villa Access", GUEST_MOBILE, GUEST_EMAIL);
        enterCode(lastCode());
        until(() -> host.current() instanceof MyBookingActivity && host.find("rlt_villa_access_details") != null);
        host.tap("rlt_villa_access_details");
        // Opening the details fetches the QR code of booking 501, and the expiry row shows once
        // that reply is drawn.
        until(() -> requested("GET /villa_access/get_villa_access_qr_code/501 -> 200") && host.find("rlt_expiry_time") != null);
        // The shared booking has door and pool access and no gym access.
        assertNotNull(host.find("ln_swimming_pool"));
        assertNull(host.find("ln_gym"));
    }

    @Test
    public void aWalletGuestSignsInAndSeesTheirVouchers() throws Exception {
        askForCode("e-Wallet", GUEST_MOBILE, GUEST_EMAIL);
        // The e-Wallet tile sends the guest request before the code is typed.
        assertTrue(requested("POST /guest/request_for_Guest -> 200"));
        enterCode(lastCode());
        until(() -> host.current() instanceof EWalletVoucherActivity && host.find("Welcome drink") != null);
        // The wallet opened after a guest code holds the user type "guest".
        assertEquals("guest", ((EWalletVoucherActivity) host.current()).userType);
    }

    @Test
    public void anInvalidEmailIsRefusedBeforeAnyRequest() throws Exception {
        openGuestHome();
        assertTrue(host.tap("Villa Access"));
        host.type("ed_guest_login_mobile", GUEST_MOBILE);
        host.type("ed_guest_login_email", "lim.jiahui@example");
        // The error text appears as soon as the address is typed, before any tap.
        assertNotNull(host.find("Invalid email address."));
        // The Login button stays disabled: a finger on it does nothing.
        host.tap("btn_guest_login_confirm");
        host.waitSeconds(0.5);
        assertTrue(host.current() instanceof GuestHomeActivity);
        assertFalse(requested("/otp/request"));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        askForCode("Villa Access", GUEST_MOBILE, GUEST_EMAIL);
        // Any code other than the real one will do; choosing between two fixed codes guarantees a
        // mismatch.
        enterCode(lastCode().equals("000000") ? "111111" : "000000");
        until(() -> host.find("Unauthorized check-in details, please try again.") != null);
        assertTrue(host.current() instanceof NewOTPActivity);
    }

    @Test
    public void aMemberRedeemsAVoucherWithTheMerchantId() throws Exception {
        redeemCoffee();
        // The redemption code is eight characters long, whatever its value.
        assertEquals(8, ((TextView) host.find("txt_redemption_code")).getText().length());
        assertEquals("Clubhouse Cafe, Bukit Example", ((TextView) host.find("txt_redemption_at")).getText().toString());
    }

    @Test
    public void aWrongMerchantIdKeepsTheDialogOpenForTheRightOne() throws Exception {
        logInMember();
        openWallet();
        assertTrue(host.tap(COFFEE));
        until(() -> host.current() instanceof EWalletDetailActivity);
        slideAndRedeem("PB-2001");
        // The loading dialog over it has closed; the merchant dialog under it stays, with the error.
        until(() -> host.find("Invalid Merchant ID.") != null);
        // The retry types into the same field and confirms again, without a new slide.
        assertTrue(host.type("ed_confirm_editText", "CLUB-CAFE-01"));
        assertTrue(host.tap("btn_confirm_positive"));
        until(() -> host.current() instanceof RedeemSuccessActivity);
    }

    @Test
    public void aRedeemedVoucherMovesToTheUsedTabAndIsNotRedeemedTwice() throws Exception {
        redeemCoffee();
        host.start(new Intent(RuntimeEnvironment.getApplication(), EWalletVoucherActivity.class));
        until(() -> host.find("$5 F&B voucher") != null);
        // After redeeming, the voucher leaves the first list and shows under card_expired marked
        // "Redeemed".
        assertEquals(null, host.find(COFFEE));
        assertTrue(host.tap("card_expired"));
        until(() -> host.find(COFFEE) != null && host.find("Redeemed") != null);

        Intent again = new Intent(RuntimeEnvironment.getApplication(), EWalletDetailActivity.class);
        // The same voucher, as id 111, is opened straight from an Intent to try a second
        // redemption.
        host.start(again.putExtra("id", 111).putExtra("title", COFFEE).putExtra("hasSlide", true));
        slideAndRedeem("CLUB-CAFE-01");
        // The first redemption already logged one 200 line for this path, so a count of two means
        // the second request reached the server. The screen still stays on the detail afterwards,
        // so that reply did not open the success screen.
        until(() -> backend.console().stream().filter(l -> l.contains("tenants_redeem/CLUB-CAFE-01/111 -> 200")).count() == 2);
        host.waitSeconds(0.5);
        assertTrue(host.current() instanceof EWalletDetailActivity);
    }

    @Test
    public void aVoucherWithoutIdIsRefusedBeforeAnyRequest() throws Exception {
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), EWalletDetailActivity.class);
        // Without an "id" extra, the app refuses with "Invalid Merchant ID" and no redeem request
        // reaches the server.
        host.start(detail.putExtra("title", COFFEE).putExtra("hasSlide", true));
        slideAndRedeem("CLUB-CAFE-01");
        assertNotNull(host.find("Invalid Merchant ID"));
        assertFalse(requested("tenants_redeem"));
    }
}
