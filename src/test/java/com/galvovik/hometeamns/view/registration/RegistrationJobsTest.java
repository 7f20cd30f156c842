/*
 * Walks the ordinary sign-up wizard against a local BackendStandIn: membership choice, personal
 * info, contact and document upload, family and terms, OTP, and payment. It also covers the
 * Singpass prefill. A nested content provider and a registered input stream supply the document
 * the file picker returns. Web-view page-finished callbacks are fired by hand in place of the page
 * loads a gateway or sign-in site would cause. Each test creates its own backend, some from an
 * extended seed file. registerUpToCommunicationDone and registerUpToPayment chain together, so
 * later steps start from the state the earlier ones leave.
 */
package com.galvovik.hometeamns.view.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import app.storage.SharedPrefManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import start.DeviceHost;
import testsupport.BackendStandIn;
import testsupport.Waits;
import testsupport.FreshApp;

/** Jobs 19 and 37: register a club member; Singpass prefill (from the sign-in stand-in). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {
    /**
     * The backend is created inside each test rather than in setUp, because some tests start it
     * from a modified seed file.
     */
    private BackendStandIn backend;
    private final DeviceHost host = new DeviceHost();

    /** The device's documents: one small PDF, as a document picker would hand it over. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {"ns-status.pdf", 9L});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "application/pdf"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        FreshApp.reset();
        Robolectric.setupContentProvider(Documents.class, "test.documents");
    }

    @After
    public void tearDown() {
        // The null check is needed because each test assigns backend itself, and a test that fails
        // before doing so leaves it unset.
        if (backend != null) backend.close();
    }

    private void until(BooleanSupplier condition) throws InterruptedException {
        Waits.until(host, condition);
    }

    private boolean shows(String target) {
        View view = host.find(target);
        // isShown is false when the view or any of its ancestors is not visible, so an error label
        // that exists in the layout but is hidden counts as not shown.
        return view != null && view.isShown();
    }

    /** Opens sign-up and proceeds with the first page of the chosen kind (Ordinary is the first). */
    private void openPersonalInfo() throws Exception {
        host.start(new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class));
        until(() -> host.find("Ordinary Membership") != null);
        host.tap("btn_sign_up_next");
        until(() -> host.find("ed_nric") != null);
    }

    private void fillPersonalInfo(String nric, String name, String mobile, String postal, String password, String confirm) {
        host.type("ed_nric", nric);
        host.type("ed_full_name", name);
        host.type("ed_dob", "01/01/1990");
        host.type("ed_mobile_no", mobile);
        host.type("ed_postal_code", postal);
        host.type("ed_house_no", "12");
        host.type("ed_street_name", "Example Road");
        host.type("ed_personal_email", "ahkow.tan@example.com");
        host.type("ed_password", password);
        host.type("ed_confirm_password", confirm);
        // Each call also submits the form, so a second call retries the same page with new values.
        host.tap("btn_personal_next");
    }

    /** Ordinary sign-up up to the payment web view, the OTP read from the stand-in's console. */
    private WebView registerUpToPayment() throws Exception {
        registerUpToCommunicationDone();
        until(() -> host.find("cb_terms") != null);
        host.tap("cb_terms");
        host.tap("btn_family_next");
        until(() -> host.find("ed_otp") != null);
        // The number matches the mobile typed in registerUpToCommunicationDone, so only this
        // member's code is taken. The last match is kept, which is the newest code if several were
        // sent.
        Pattern otp = Pattern.compile("OTP (\\d{6}) for \\+65 81234567");
        until(() -> backend.console().stream().anyMatch(l -> otp.matcher(l).find()));
        String code = backend.console().stream().map(otp::matcher).filter(Matcher::find).reduce((a, b) -> b).get().group(1);
        host.type("ed_otp", code);
        host.tap("btn_verify_otp");
        // The fee label marks the summary page. A payment option must be picked on the next page
        // before continue is tapped.
        until(() -> host.find("$40.00") != null);
        host.tap("btn_make_payment");
        until(() -> host.find("Credit / debit card") != null);
        host.tap("Credit / debit card");
        host.tap("btn_payment_continue");
        until(() -> host.find("webView_payment_register") != null);
        return (WebView) host.find("webView_payment_register");
    }

    /** The gateway page leads back to the app's return address, as the web engine would load it. */
    private void returnFromGateway(WebView web) throws Exception {
        // The shadow web view only records what it was asked to load and runs no page, so the
        // gateway's address serves only to supply the protocol and host for the return.
        URL gateway = new URL(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, gateway.getProtocol() + "://" + gateway.getHost() + "/completepayment");
        // settle lets the work started by the finished page run before the test checks the screen.
        host.settle();
    }

    @Test
    public void anOrdinaryRegistrationReachesTheGatewaysUnpaidAnswer() throws Exception {
        backend = new BackendStandIn();
        WebView web = registerUpToPayment();
        returnFromGateway(web);
        until(() -> host.find("Payment has not been completed.") != null);
        assertFalse(host.current() instanceof PaymentConfirmationActivity);
        // The registration request reached the backend even though the payment came back unpaid.
        assertTrue(backend.console().stream().anyMatch(l -> l.startsWith("POST /register/mobile")));
    }

    @Test
    public void aPaidRegistrationLogsTheNewMemberIn() throws Exception {
        // Only a test marks a transaction paid: a copy of the seed lists it so, for a new member.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8));
        // Copying through toString makes a separate object, so editing the new member leaves the
        // first seeded member unchanged.
        JSONObject member = new JSONObject(seed.getJSONArray("members").getJSONObject(0).toString())
                .put("member_id", 900).put("mobile_number", "80000900").put("username", "ahkow90")
                .put("profile", new JSONObject().put("full_name", "Tan Ah Kow").put("nric", "S0000900A").put("email", "new@example.com"));
        seed.getJSONArray("members").put(member);
        // The member's member_id and the transaction's login_member_id are both 900, which links
        // the paid transaction to the member it should log in.
        seed.getJSONArray("transactions").put(new JSONObject().put("transaction_ref_no", "TXN-TEST-REG").put("paid", true)
                .put("login_member_id", 900));
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // Passing the temporary file's path makes the backend start from the extended data instead
        // of its default seed; deleteOnExit removes the file when the JVM ends.
        backend = new BackendStandIn("--seed", file.getPath());
        WebView web = registerUpToPayment();
        ((app.registration.ui.PaymentWebViewFragment) ((RegistrationActivity) host.current())
                .getSupportFragmentManager().findFragmentById(com.galvovik.hometeamns.R.id.fl_registration)).transactionRefNo = "TXN-TEST-REG";
        // The fragment's reference number was replaced above, before the gateway return, so the
        // completion check looks up the seeded paid transaction.
        returnFromGateway(web);
        until(() -> host.current() instanceof PaymentConfirmationActivity);
        assertNotNull(SharedPrefManager.Companion.getInstance(RuntimeEnvironment.getApplication()).getAccessToken());
    }

    @Test
    public void thePersonalFormRefusesWhatItsRulesRule() throws Exception {
        backend = new BackendStandIn();
        openPersonalInfo();
        // Each value breaks a visible rule: the NRIC has 8 characters, the name contains a digit,
        // the mobile has 7 digits, the postal code has 5, and the two passwords differ.
        fillPersonalInfo("S123456X", "Tan 4h Kow", "8123456", "12345", "password", "passw0rd");
        for (String error : new String[] {"txt_error_nric", "txt_error_user_name", "txt_error_mobile",
                "txt_error_postal_code", "txt_error_password", "txt_error_confirm_password"}) {
            // The error id is the assertion message, so a failure names the label that stayed
            // hidden.
            assertTrue(error, shows(error));
        }
        assertEquals("NRIC must be 9 characters.", ((TextView) host.find("txt_error_nric")).getText().toString());
        // The pause gives any delayed page change time to happen. ed_contact_no belongs to the
        // next page, so its absence afterwards means the form did not move on.
        host.waitSeconds(0.5);
        assertTrue(host.find("ed_contact_no") == null);
        // A weak password alone (every other field right) is still refused.
        fillPersonalInfo("S1234567D", "Tan Ah Kow", "81234567", "123456", "password1", "password1");
        assertTrue(shows("txt_error_password"));
        assertTrue(host.find("ed_contact_no") == null);
        // So is one with no lowercase letter, whatever its other characters.
        fillPersonalInfo("S1234567D", "Tan Ah Kow", "81234567", "123456", "PASSWORD!!1", "PASSWORD!!1");
        assertTrue(shows("txt_error_password"));
        assertTrue(host.find("ed_contact_no") == null);
    }

    @Test
    public void theFamilyStepWaitsForTheTermsToBeAgreed() throws Exception {
        backend = new BackendStandIn();
        registerUpToCommunicationDone();
        // The terms box gates the button in both directions: it is disabled before the tap and
        // enabled after it.
        assertFalse(host.find("btn_family_next").isEnabled());
        host.tap("cb_terms");
        assertTrue(host.find("btn_family_next").isEnabled());
    }

    @Test
    public void theHeaderBackOnTheFamilyMemberFormReturnsToFamilyAndSocial() throws Exception {
        backend = new BackendStandIn();
        registerUpToCommunicationDone();
        host.tap("rlt_spouse_add");
        until(() -> host.find("btn_family_member_save") != null);
        host.tap("rlt_register_back");
        until(() -> host.find("cb_terms") != null);
    }

    private void registerUpToCommunicationDone() throws Exception {
        openPersonalInfo();
        fillPersonalInfo("S1234567D", "Tan Ah Kow", "81234567", "123456", "Passw0rd!", "Passw0rd!");
        until(() -> host.find("ed_contact_full_name") != null);
        host.type("ed_contact_full_name", "Tan Mei Ling");
        host.type("ed_contact_no", "91112222");
        ((Spinner) host.find("spinner_emergency_relationship")).setSelection(1);
        host.tap("btn_upload_document");
        host.tap("rlt_choose_file");
        // The stream has to be registered before the result is delivered, because the app may read
        // the document as soon as it receives the URI.
        Uri document = Uri.parse("content://test.documents/ns-status.pdf");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(document, new ByteArrayInputStream("%PDF-1.4\n".getBytes(StandardCharsets.UTF_8)));
        Activity activity = host.current();
        // The picker request the activity started is taken from its shadow and answered with
        // RESULT_OK and the document's URI, as a real chooser would answer.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(document));
        host.settle();
        // The wait covers the handling of the upload before the next button is tapped.
        until(() -> host.find("btn_communication_next").isEnabled());
        host.tap("btn_communication_next");
        until(() -> host.find("cb_terms") != null);
    }

    @Test
    public void singpassPrefillFillsTheNameAndNric() throws Exception {
        backend = new BackendStandIn();
        host.start(new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class));
        until(() -> host.find("Corporate Membership") != null || host.find("Ordinary Membership") != null);
        ((androidx.viewpager2.widget.ViewPager2) host.find("viewPager")).setCurrentItem(3, false);
        // Page 3 is set without animation, and settle lays it out before its next button is
        // tapped.
        host.settle();
        host.tap("btn_sign_up_next");
        // Proceeding from this page opens a dialog, and its proceed button leads to the Singpass
        // screen.
        until(() -> host.find("btn_dialog_my_info_proceed") != null);
        host.tap("btn_dialog_my_info_proceed");
        until(() -> host.current() instanceof com.galvovik.hometeamns.view.singpass.SingpassActivity);
        WebView web = (WebView) host.find("webview");
        until(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The web engine's part: the stand-in's page sends the browser back to the redirect address.
        String page;
        // The shadow web view fetches nothing, so the page is read over real HTTP from the address
        // it was asked to load.
        try (java.io.InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The first single-quoted href is taken as the redirect link. The page text is the
        // assertion message, so a failure prints the whole page.
        Matcher back = Pattern.compile("href='([^']*)'").matcher(page);
        assertTrue(page, back.find());
        // &amp; is turned back into & because the link was read from HTML source. The client is
        // then told that address finished loading.
        shadowOf(web).getWebViewClient().onPageFinished(web, back.group(1).replace("&amp;", "&"));
        // The wait requires the registration screen to be back and its spinner to hold more than
        // one entry, so that index 1 exists when it is selected.
        until(() -> host.current() instanceof RegistrationActivity && host.find("custom_spinner_htd") != null
                && ((com.galvovik.hometeamns.utility.CustomSpinner2) host.find("custom_spinner_htd")).getCustomSpinner().getCount() > 1);
        ((com.galvovik.hometeamns.utility.CustomSpinner2) host.find("custom_spinner_htd")).getCustomSpinner().setSelection(1);
        host.settle();
        host.tap("btn_corporate_confirm_proceed");
        until(() -> host.find("ed_nric") != null);
        // The NRIC and name were never typed, so these values can only have come from the data the
        // sign-in flow returned.
        assertEquals("S7712345C", ((TextView) host.find("ed_nric")).getText().toString());
        assertEquals("Lee Kah Wai", ((TextView) host.find("ed_full_name")).getText().toString());
    }
}
