package com.galvovik.hometeamns.view.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.storage.SharedPrefManager;

import com.galvovik.hometeamns.view.GuestHomeActivity;
import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.WebViewActivity;
import com.galvovik.hometeamns.view.login.LoginActivity;
import com.galvovik.hometeamns.view.payment.PaymentWebViewActivity;
import com.galvovik.hometeamns.view.profile.DMCardActivity;
import com.galvovik.hometeamns.view.promotion.fragment.PromotionSearchFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowWebView;

import start.DeviceHost;
import testsupport.BackendStandIn;
import testsupport.Waits;
import testsupport.FreshApp;

/**
 * Jobs 29 (promotions, for members and guests), 30 (deal detail, a token deal, a flash benefit, buying a voucher deal) and 32 (vouchers and +HPoints at
 * checkout), through the payment set.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionJobsTest {
    /**
     * Set only in startBackend; tearDown closes it, so every test has to call startBackend.
     */
    private BackendStandIn backend;
    private final DeviceHost host = new DeviceHost();

    @After
    public void tearDown() {
        backend.close();
    }

    private void startBackend(String... args) throws Exception {
        FreshApp.reset();
        // Like the preferences, the broadcast manager is a static singleton: earlier tests' screens
        // would still hear this test's broadcasts.
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
        // Arguments are handed to the backend unchanged; the paid-transaction test passes "--seed"
        // and a file path.
        backend = new BackendStandIn(args);
    }

    private void until(BooleanSupplier condition) throws InterruptedException {
        // Unlike the family tests, the wait is also given the backend's console as a third
        // argument.
        Waits.until(host, condition, backend::console);
    }

    /** The member's tokens and the device's push token, as a log-in stores them. */
    private void loggedIn() throws Exception {
        // loggedIn posts the login directly; with setDoOutput, HttpURLConnection sends the request
        // as a POST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/login/mobile").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"mobile_number\":\"91234567\",\"password\":\"Passw0rd!\"}".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
            SharedPrefManager prefs = SharedPrefManager.Companion.getInstance(RuntimeEnvironment.getApplication());
            prefs.saveTokens(data.getString("access_token"), data.getString("refresh_token"));
            // A fixed push token is stored with the member's tokens, as a log-in stores them.
            prefs.saveToken("device-push-token");
        }
    }

    /**
     * Opens checkout straight from the deal id, deal type and quantity extras, without going
     * through the detail page.
     */
    private void checkout(String dealId, String dealType, int quantity) throws InterruptedException {
        host.start(new Intent(RuntimeEnvironment.getApplication(), PromotionCPActivity.class)
                .putExtra("id", dealId).putExtra("dealType", dealType).putExtra("quantity", quantity));
    }

    /**
     * Gives an empty string while the total is not shown, so checks such as
     * "$16.00".equals(total()) stay false instead of throwing.
     */
    private String total() {
        android.view.View shown = host.find("txt_total_payment");
        return shown == null ? "" : String.valueOf(((android.widget.TextView) shown).getText());
    }

    /** A row the search page shows (the deals page stays under it). */
    private View searchResult(String text) {
        // The cast requires the deals activity to be current; only a search fragment that has a
        // view is searched.
        for (Fragment f : ((PromotionDealsActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof PromotionSearchFragment && f.getView() != null) {
                return textIn(f.getView(), text);
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first TextView whose text exactly equals the given text;
     * contentEquals compares the CharSequence, so styled text still matches.
     */
    private static View textIn(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that have no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = textIn(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void membersSeeGroupsAndBannersAndSearchADeal() throws Exception {
        startBackend();
        host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        host.waitSeconds(0.5);
        host.type("ed_mobile_no", "91234567");
        host.type("ed_password", "Passw0rd!");
        host.tap("btn_login");
        // After the login comes a skip step and then a location permission dialog, which is
        // cancelled before the home menu is used.
        until(() -> host.find("btn_skip") != null);
        host.tap("btn_skip");
        until(() -> host.current() instanceof HomeActivity && host.find("Location permission") != null);
        host.tap("Cancel");
        until(() -> host.find("Promotions") != null);
        host.tap("Promotions");
        until(() -> host.find("Vouchers") != null);
        assertTrue(host.current() instanceof PromotionDealsActivity);
        assertTrue(host.find("img_promotion_slider") != null);
        host.tap("rlt_search_promotion");
        // A search with empty text leaves the deals page, and its Vouchers group, in place.
        assertTrue("an empty search opens nothing", host.find("Vouchers") != null);
        host.type("ed_search_promotion", "dining");
        host.tap("rlt_search_promotion");
        until(() -> searchResult("$10 dining voucher") != null);
        // The search for "dining" lists the dining voucher but not the cafe voucher.
        assertTrue(searchResult("$5 club cafe voucher") == null);
        View card = searchResult("$10 dining voucher");
        // The matched text is inside a row; the click goes to its nearest clickable ancestor.
        while (!card.isClickable()) {
            card = (View) card.getParent();
        }
        card.performClick();
        host.settle();
        until(() -> host.current() instanceof PromotionDetailActivity && host.find("Use at clubhouse restaurants.") != null);
    }

    @Test
    public void aGuestSeesTheGroupsAndADealAsksThemToLogIn() throws Exception {
        startBackend();
        host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        host.waitSeconds(0.5);
        host.tap("tv_continue_guest");
        until(() -> host.current() instanceof GuestHomeActivity && host.find("Location permission") != null);
        host.tap("Cancel");
        // While the menu's items still load, a loading dialog covers the screen: the person taps
        // the menu again until its Promotions & Deals shows.
        until(() -> host.find("Promotions & Deals") != null || host.tap("rlt_menu_guest") && false);
        host.tap("Promotions & Deals");
        until(() -> host.current() instanceof PromotionDealsActivity && host.find("$10 dining voucher") != null);
        host.tap("$10 dining voucher");
        until(() -> host.find("btn_promo_login") != null);
        // A guest tapping a deal is shown the login button on the deals page instead of the deal's
        // detail.
        assertTrue(host.current() instanceof PromotionDealsActivity);
        host.tap("btn_promo_login");
        until(() -> host.current() instanceof LoginActivity);
    }

    @Test
    public void aTokenDealBooksAtThePartnersPageAndAFlashBenefitShowsTheCard() throws Exception {
        startBackend();
        loggedIn();
        host.start(new Intent(RuntimeEnvironment.getApplication(), PromotionDetailActivity.class)
                .putExtra("id", "6").putExtra("dealType", "token"));
        until(() -> host.find("Book Now") != null);
        host.tap("Book Now");
        until(() -> host.find("Go to partner site") != null);
        host.tap("Go to partner site");
        // The partner page opens in WebViewActivity, and the host's description must show the
        // partner path with a token query.
        until(() -> host.current() instanceof WebViewActivity && host.describe().contains("/web/cinema-partner?token="));
        host.start(new Intent(RuntimeEnvironment.getApplication(), PromotionDetailActivity.class)
                .putExtra("id", "3").putExtra("dealType", "flash_benefits"));
        until(() -> host.find("Get e-Card") != null);
        host.tap("Get e-Card");
        until(() -> host.current() instanceof DMCardActivity);
    }

    @Test
    public void aVoucherDealBoughtInTwosGoesToCheckoutWithItsTotal() throws Exception {
        startBackend();
        loggedIn();
        host.start(new Intent(RuntimeEnvironment.getApplication(), PromotionDetailActivity.class)
                .putExtra("id", "2").putExtra("dealType", "voucher"));
        until(() -> host.find("$8.00") != null);
        host.tap("rlt_voucher_add");
        // One tap on add raises the quantity to two: 2 × $8.00 = $16.00.
        assertTrue(host.find("$16.00") != null);
        host.tap("btn_buy_now");
        until(() -> host.current() instanceof PromotionCPActivity && "$16.00".equals(total()));
        assertTrue(host.find("2 x $8.00") != null);
    }

    @Test
    public void aQuantityAboveTheDealsShowsItsError() throws Exception {
        startBackend();
        loggedIn();
        checkout("2", "voucher", 6);
        // Six is above the deal's limit of five, so checkout shows the error instead of a total.
        until(() -> host.find("You can buy at most 5.") != null);
    }

    @Test
    public void aVoucherLowersTheTotalAndCannotBeAppliedTwice() throws Exception {
        startBackend();
        loggedIn();
        checkout("2", "voucher", 2);
        until(() -> "$16.00".equals(total()));
        host.tap("ln_select_voucher");
        until(() -> host.find("$3 deals voucher") != null);
        host.tap("$3 deals voucher");
        host.tap("btn_apply_a_voucher_apply");
        // The $3 voucher takes the $16.00 total to $13.00.
        until(() -> "$13.00".equals(total()));
        // A second checkout, for another deal, tries the same voucher that the first purchase now
        // holds.
        checkout("5", "internal_voucher", 1);
        until(() -> "$5.00".equals(total()));
        host.tap("ln_select_voucher");
        until(() -> host.find("$3 deals voucher") != null);
        host.tap("$3 deals voucher");
        host.tap("btn_apply_a_voucher_apply");
        until(() -> host.find("$3 deals voucher is already applied to another purchase.") != null);
        host.back();
        // After the refusal and leaving the voucher screen, the total is still the undiscounted
        // $5.00.
        assertEquals("$5.00", total());
    }

    @Test
    public void pointsBringTheTotalToZeroAndThePurchaseCompletes() throws Exception {
        startBackend();
        loggedIn();
        checkout("2", "voucher", 1);
        until(() -> host.find("800 +HPoints") != null);
        host.tap("800 +HPoints");
        // Choosing the points option brings the $8.00 total for one voucher to $0.00, and payment
        // then goes straight to the success screen.
        until(() -> "$0.00".equals(total()));
        host.tap("btn_make_payment");
        until(() -> host.current() instanceof PromotionSuccessActivity);
    }

    private void payWithTheFirstMethod() throws InterruptedException {
        // Waits for the button and for a total other than "$-", the text shown before the amount
        // arrives.
        until(() -> host.find("btn_make_payment") != null && !"$-".equals(total()));
        host.tap("btn_make_payment");
        until(() -> host.find("Credit / debit card") != null);
        host.tap("btn_rnw_payment_continue");
        until(() -> host.current() instanceof PaymentWebViewActivity);
        // The gateway page's link back to the app, as the web view reports it.
        WebView web = host.current().findViewById(com.galvovik.hometeamns.R.id.webView_payment);
        // The web view must have loaded a gateway page before the finish is reported.
        assertTrue(((ShadowWebView) org.robolectric.shadow.api.Shadow.extract(web)).getLastLoadedUrl().contains("/payment/gateway/"));
        // Calls the web view client's onPageFinished directly with a URL ending in
        // /completepayment, so the app goes on to check the transaction.
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/completepayment");
        host.settle();
    }

    @Test
    public void theGatewaysUnpaidAnswerShowsItsErrorAndNoSuccess() throws Exception {
        startBackend();
        loggedIn();
        checkout("2", "voucher", 1);
        payWithTheFirstMethod();
        // In the default seed the transaction is not marked paid, so the app shows the unpaid
        // error and stays off the success screen.
        until(() -> host.find("Payment has not been completed.") != null);
        assertFalse(host.current() instanceof PromotionSuccessActivity);
    }

    @Test
    public void aPaidTransactionReachesTheSuccessScreen() throws Exception {
        // Only a test marks a transaction paid: a copy of the seed lists it so.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8));
        seed.getJSONArray("transactions").put(new JSONObject().put("transaction_ref_no", "TXN-TEST-PAID").put("paid", true)
                .put("member_id", 1).put("kind", 5).put("name", "$10 dining voucher").put("gross_total", 8.0)
                .put("items", new JSONArray()).put("vouchers", new JSONArray()).put("points", 0).put("status", "pending"));
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        startBackend("--seed", file.getPath());
        loggedIn();
        checkout("2", "voucher", 1);
        until(() -> "$8.00".equals(total()));
        ((PromotionCPActivity) host.current()).setTransactionRefNo("TXN-TEST-PAID");
        // The checkout's reference is set to the seeded paid transaction before paying, so the
        // check after the gateway finds it paid and opens the success screen.
        payWithTheFirstMethod();
        until(() -> host.current() instanceof PromotionSuccessActivity);
    }
}
