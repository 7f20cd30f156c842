/*
 * Checks membership renewal, the corporate upgrade and corporate activation against a local
 * BackendStandIn, which both the app and the test reach over HTTP. Every test begins with logIn.
 * It resets the app, starts the backend (optionally with extra seeded transactions) and stores the
 * tokens from the backend's login endpoint, so screens open already signed in. Screens are started
 * by intent and driven through the device host. The payment gateway is skipped by firing the web
 * view's page-finished callback on the return address. Some outcomes are then checked on the
 * backend itself, through call or its console log.
 */
package com.galvovik.hometeamns.view.renew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.storage.SharedPrefManager;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.payment.PaymentOptionsActivity;
import com.galvovik.hometeamns.view.payment.PaymentWebViewActivity;
import com.galvovik.hometeamns.view.profile.corporate.ActivateCorporateActivity;
import com.galvovik.hometeamns.view.profile.corporate.CorporateActivity;
import com.galvovik.hometeamns.view.profile.corporate.UpgradeCorporateSuccessActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import start.DeviceHost;
import testsupport.BackendStandIn;
import testsupport.Waits;
import testsupport.FreshApp;

/** Job 22 (renew a membership) and job 23 (upgrade to or activate a corporate membership). */
@RunWith(RobolectricTestRunner.class)
public class MembershipJobsTest {
    private BackendStandIn backend;
    private final DeviceHost host = new DeviceHost();
    /**
     * logIn sets this field. While it is null, call sends no Authorization header, which is how
     * the login request itself goes out.
     */
    private String token;

    @After
    public void tearDown() {
        // This closes the backend that logIn started; no @Before method creates one.
        backend.close();
    }

    /** Starts the stand-in (with extra seed transactions, if any) and logs the member in. */
    private void logIn(String mobile, String password, String... transactions) throws Exception {
        FreshApp.reset();
        // With no extra transactions the default seed is used. Otherwise the seed file is read,
        // extended and written to a temporary file that the backend loads.
        if (transactions.length == 0) {
            backend = new BackendStandIn();
        } else {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8));
            for (String t : transactions) {
                // Each extra string must parse as one JSON object, and it is appended to the
                // seed's transactions array.
                seed.getJSONArray("transactions").put(new JSONObject(t));
            }
            File file = File.createTempFile("seed", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
            backend = new BackendStandIn("--seed", file.getPath());
        }
        // The login response holds both the access and the refresh token under "data".
        JSONObject tokens = call("POST", "/login/mobile", "{\"mobile_number\":\"" + mobile + "\",\"password\":\"" + password + "\"}").getJSONObject("data");
        token = tokens.getString("access_token");
        // The tokens are saved where the app reads them, so screens started later act as this
        // member without going through the login screens.
        SharedPrefManager.Companion.getInstance(RuntimeEnvironment.getApplication()).saveTokens(token, tokens.getString("refresh_token"));
    }

    private JSONObject call(String method, String path, String body) throws Exception {
        // Every call goes to the same local address and port, with path appended as given, for
        // example "/profile/get".
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            // setDoOutput must be set before getOutputStream is called. A null body sends no body
            // at all, as a GET needs.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The "\\A" delimiter makes the Scanner return the whole response as a single token. An
        // HTTP error status makes getInputStream throw, which fails the test.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    private void until(BooleanSupplier condition) throws InterruptedException {
        Waits.until(host, condition);
    }

    private void start(Class<?> screen, String... extras) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras are read as key/value pairs. ("transactionRefNo", "TXN-RENEW-PAID") adds one
        // string extra, and an odd count throws on the missing value.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        host.start(intent);
    }

    private void choose(android.view.View row, int position) {
        ((Spinner) row.findViewById(R.id.spinner_renewal)).setSelection(position);
        // settle lets the spinner's selection take effect on the screen before the next step reads
        // it.
        host.settle();
    }

    /** Pays the summary's total at the gateway stand-in and comes back to the app's return address. */
    private void payAtTheGateway() throws InterruptedException {
        // Each tap is asserted, so a tap that fails stops the test at that step.
        assertTrue(host.tap("btn_make_payment"));
        until(() -> host.current() instanceof PaymentOptionsActivity && host.find("Credit / debit card") != null);
        assertTrue(host.tap("btn_rnw_payment_continue"));
        until(() -> host.current() instanceof PaymentWebViewActivity);
        WebView page = host.current().findViewById(R.id.webView_payment);
        // The gateway page never runs, so finishing on the completion address is signalled
        // directly, and settle lets the app react before the caller checks the screen.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1/completepayment");
        host.settle();
    }

    @Test
    public void aRenewalGoesThroughTheSummaryToTheGatewayWhichAnswersUnpaid() throws Exception {
        logIn("91234567", "Passw0rd!");
        start(RenewMembershipActivity.class);
        // Both the main member and the family member must be listed before each row's renewal
        // period is chosen.
        until(() -> host.find("Tan Wei Ming") != null && host.find("Lim Hui Min") != null);
        RenewMembershipActivity renewal = (RenewMembershipActivity) host.current();
        choose(renewal.mainMemberView, 1);
        // The first family row gets option 1, the same as the main member, which leads to a $90.00
        // total on the summary.
        choose(renewal.getRenewalFamilyDataList().get(0).getLayout(), 1);
        assertTrue(host.tap("btn_renew_next"));
        until(() -> host.current() instanceof RenewSummaryActivity && host.find("$90.00") != null);
        payAtTheGateway();
        until(() -> host.find("Payment has not been completed.") != null);
        // An unpaid answer leaves the user on the summary screen.
        assertTrue(host.current() instanceof RenewSummaryActivity);
    }

    @Test
    public void aVoucherAppliedToTheRenewalLowersItsTotal() throws Exception {
        logIn("91234567", "Passw0rd!");
        start(RenewMembershipActivity.class);
        until(() -> host.find("Tan Wei Ming") != null);
        choose(((RenewMembershipActivity) host.current()).mainMemberView, 1);
        assertTrue(host.tap("btn_renew_next"));
        until(() -> host.current() instanceof RenewSummaryActivity && host.find("ln_select_voucher") != null);
        assertTrue(host.tap("ln_select_voucher"));
        until(() -> host.find("$5 F&B voucher") != null);
        assertTrue(host.tap("$5 F&B voucher"));
        assertTrue(host.tap("btn_apply_a_voucher_apply"));
        // The header together with the "-$5.00" line shows that the summary was redrawn with the
        // voucher applied.
        until(() -> host.find("rlt_renew_header") != null && host.find("-$5.00") != null);
    }

    @Test
    public void aRenewalPaidAtTheGatewayShowsTheSuccessScreenThenHome() throws Exception {
        // The added transaction is marked paid and belongs to member 1. The summary below is
        // opened on its reference number, so the gateway return finds it paid.
        logIn("91234567", "Passw0rd!", "{\"transaction_ref_no\":\"TXN-RENEW-PAID\",\"member_id\":1,\"kind\":7,\"name\":\"Membership Renewal\","
                + "\"items\":[{\"title\":\"Tan Wei Ming\",\"content\":\"Ordinary Membership, 1 year\"}],\"gross_total\":60.0,"
                + "\"vouchers\":[],\"points\":0,\"status\":\"pending\",\"paid\":true}");
        // The summary opens straight on the seeded reference, skipping the renewal selection
        // screen.
        start(RenewSummaryActivity.class, "transactionRefNo", "TXN-RENEW-PAID");
        until(() -> host.find("$60.00") != null);
        payAtTheGateway();
        until(() -> host.current() instanceof RenewPaymentSuccessActivity);
        assertTrue(host.tap("btn_renew_payment_success_home"));
        until(() -> host.current() instanceof HomeActivity);
    }

    @Test
    public void activatingACorporateMembershipChangesTheMembershipTheProfileReturns() throws Exception {
        logIn("96543210", "Corporate#4");
        // The corporate details reach the screen only as intent extras, given as key/value pairs.
        start(ActivateCorporateActivity.class, "full_name", "Daniel Lee Kok Wah", "nric", "S8634567B", "birth_year", "1986", "htd", "Singapore Civil Defence Force");
        assertTrue(host.tap("btn_activate_corporate_confirm"));
        until(() -> host.current() instanceof UpgradeCorporateSuccessActivity);
        // The profile is read back from the backend with the member's token, so the test checks
        // the stored membership and not only the screen.
        JSONObject profile = call("GET", "/profile/get", null).getJSONObject("data").getJSONObject("profile");
        assertEquals("Corporate Membership", profile.getJSONArray("membership_info").getJSONObject(0).getString("type"));
    }

    @Test
    public void anUpgradeNeedsTheTermsTickedBeforeItGoesToPayment() throws Exception {
        logIn("98765432", "Secret#2026");
        start(CorporateActivity.class);
        until(() -> host.find("3 Years / $270.00") != null);
        assertTrue(host.tap("3 Years / $270.00"));
        assertTrue(host.tap("btn_upgrade_corporate_proceed"));
        until(() -> host.find("$270.00") != null && host.find("btn_make_payment") != null);
        assertTrue(host.tap("btn_make_payment"));
        // The toast, together with the screen staying on CorporateActivity, shows that an unticked
        // terms box stops the payment.
        assertEquals("Please read and agree to the Membership Terms & Conditions.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof CorporateActivity);
        ((CheckBox) host.find("cb_confirm_payment_terms")).setChecked(true);
        // The box is ticked directly with setChecked before the second try.
        assertTrue(host.tap("btn_make_payment"));
        until(() -> host.current() instanceof PaymentOptionsActivity);
        // The options screen is opened with the corporate payment type.
        assertEquals("CORPORATE_TYPE", ((PaymentOptionsActivity) host.current()).paymentType);
    }

    @Test
    public void aFamilyExpiryBeyondTheMainMembersIsRefused() throws Exception {
        logIn("91234567", "Passw0rd!");
        start(RenewMembershipActivity.class);
        until(() -> host.find("Lim Hui Min") != null);
        RenewMembershipActivity renewal = (RenewMembershipActivity) host.current();
        choose(renewal.mainMemberView, 1);
        // The family row takes option 2 while the main member takes option 1.
        choose(renewal.getRenewalFamilyDataList().get(0).getLayout(), 2);
        assertTrue(host.tap("btn_renew_next"));
        until(() -> host.find("Renewal Unsuccessful") != null);
        assertTrue(host.current() instanceof RenewMembershipActivity);
        // No request to the renewal endpoint appears in the console, so the refusal happened in
        // the app before anything was sent.
        assertTrue(backend.console().stream().noneMatch(l -> l.contains("/renewal/do_renew_v2")));
    }
}
