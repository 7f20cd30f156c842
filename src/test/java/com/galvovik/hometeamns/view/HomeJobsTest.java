/*
 * The tests check the member home, notifications, pushed links, the Wi-Fi suggestion prompt, the
 * web page and the PDF screen. They use DeviceHost over a BackendStandIn server that is made fresh
 * for each test. home() logs in directly, stores the tokens, starts HomeActivity and waits for its
 * location prompt, so every test that calls it begins with that prompt open and answers it with OK
 * or Cancel. text() reads a TextView of the current screen by id.
 */
package com.galvovik.hometeamns.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.storage.SharedPrefManager;

import com.galvovik.hometeamns.GlobalApp;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.notification.NotificationsActivity;
import com.galvovik.hometeamns.view.promotion.PromotionDetailActivity;

import com.github.barteksc.pdfviewer.PDFView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import start.DeviceHost;
import testsupport.BackendStandIn;
import testsupport.Waits;
import testsupport.FreshApp;

/** Jobs 6, 7, 8, 9 and 36: member home and drawer, push messages, notifications, Wi-Fi suggestion, web pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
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
        Waits.until(host, condition);
    }

    /** Logs in at the stand-in as the log-in screen does and keeps the tokens, then opens Home. */
    private HomeActivity home(String mobile, String password) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:18080/login/mobile").openConnection();
        // No method is set here: setDoOutput and writing the body make HttpURLConnection send a
        // POST.
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(new JSONObject().put("mobile_number", mobile).put("password", password).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = post.getInputStream()) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
            SharedPrefManager.Companion.getInstance(RuntimeEnvironment.getApplication())
                    .saveTokens(data.getString("access_token"), data.getString("refresh_token"));
        }
        host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // The location prompt is taken as the sign that HomeActivity is up.
        until(() -> host.find("Location permission") != null);
        return (HomeActivity) host.current();
    }

    private String text(int id) {
        // String.valueOf turns a null text into "null" rather than throwing.
        return String.valueOf(((TextView) host.current().findViewById(id)).getText());
    }

    @Test
    public void homeShowsTheMembersNameMembershipsPointsAndRenew() throws Exception {
        home("91234567", "Passw0rd!");
        // The points are waited on first; once they show, the name and memberships are expected to
        // be filled too.
        until(() -> text(R.id.txt_points).startsWith("1250"));
        assertEquals("Tan Wei Ming", text(R.id.txt_home_username));
        assertEquals("Ordinary", text(R.id.txt_membership_1));
        assertEquals("Corporate", text(R.id.txt_membership_2));
        assertEquals("Exp: Mar 2027", text(R.id.txt_member_expiry));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.rlt_renew).getVisibility());
    }

    @Test
    public void allowedLocationWithNoFixYetStillLoadsTheHomePage() throws Exception {
        home("91234567", "Passw0rd!");
        host.tap("OK");
        // OK allows location while no fix is set. The trailing space keeps the match to
        // "/homepage/get" itself and excludes get_by_guest.
        until(() -> backend.console().stream().anyMatch(l -> l.contains("/homepage/get ")));
    }

    @Test
    public void aFamilyMemberSeesNoRenew() throws Exception {
        home("92345678", "Family#2026");
        until(() -> text(R.id.txt_points).startsWith("80"));
        assertEquals("Lim Hui Min", text(R.id.txt_home_username));
        // For this account the renew row is gone, unlike for the first member.
        assertEquals(View.GONE, host.current().findViewById(R.id.rlt_renew).getVisibility());
    }

    @Test
    public void theNotificationPageListsTheInboxAndClickHereRoutesThroughHome() throws Exception {
        home("91234567", "Passw0rd!");
        host.tap("Cancel");
        until(() -> host.find("rlt_notifications") != null);
        host.tap("rlt_notifications");
        until(() -> host.find("Dining deal this week") != null);
        assertTrue(host.current() instanceof NotificationsActivity);
        assertTrue(host.find("2 min ago") != null && host.find("45 min ago") != null && host.find("3 hr ago") != null);
        // Click here leads through Home to the promotion, carrying its id "2" and its deal type as
        // string extras.
        assertTrue(host.tap("Click here"));
        until(() -> host.current() instanceof PromotionDetailActivity);
        assertEquals("2", host.current().getIntent().getStringExtra("id"));
        assertEquals("voucher", host.current().getIntent().getStringExtra("dealType"));
    }

    @Test
    public void aPushedPromotionDeeplinkOpensItsDetail() throws Exception {
        home("91234567", "Passw0rd!");
        host.tap("Cancel");
        // The "data" value is a JSON string holding a deeplink type, event, id and deal type, the
        // way a push message carries it.
        host.push(Map.of("title", "Dining deal", "body", "1-for-1 coffee",
                "data", "{\"type\":\"deeplink\",\"event\":\"promotion\",\"id\":\"2\",\"deal_type\":\"voucher\"}"));
        until(() -> host.current() instanceof PromotionDetailActivity);
        assertEquals("2", host.current().getIntent().getStringExtra("id"));
    }

    private WifiManager nearBukitExample() throws Exception {
        // The three flags are cleared so that earlier state cannot suppress the prompt. Then a
        // fixed location is set and OK grants access, after which the Wi-Fi Access prompt must
        // appear.
        GlobalApp.Companion.setLoggedIn(false);
        GlobalApp.Companion.setWifiDeclined(false);
        GlobalApp.Companion.setSuggestionPending(false);
        home("91234567", "Passw0rd!");
        host.location(1.3497, 103.7497);
        host.tap("OK");
        until(() -> host.find("Wi-Fi Access") != null);
        return RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
    }

    @Test
    public void nearAClubhouseAllowAddsTheSuggestion() throws Exception {
        WifiManager wifi = nearBukitExample();
        host.tap("Allow");
        // Allow registers exactly one suggestion, for the members' network.
        assertEquals(1, wifi.getNetworkSuggestions().size());
        assertEquals("Club-Bukit-Members", wifi.getNetworkSuggestions().get(0).getSsid());
    }

    @Test
    public void denyAddsNoSuggestionAndAsksNoMore() throws Exception {
        WifiManager wifi = nearBukitExample();
        host.tap("Deny");
        // The six seconds give any repeated prompt time to appear; none does, and nothing is
        // suggested.
        host.waitSeconds(6);
        assertTrue(wifi.getNetworkSuggestions().isEmpty());
        assertTrue(host.find("Wi-Fi Access") == null);
    }

    @Test
    public void theVolunteerProfileEntryOpensTheStandInsPage() throws Exception {
        home("91234567", "Passw0rd!");
        host.tap("Cancel");
        // While the entry is hidden, the second half taps rlt_menu to open the drawer. The &&
        // false stops that tap from ending the wait, so only finding the entry does.
        until(() -> host.find("Volunteer Profile") != null || host.tap("rlt_menu") && false);
        host.tap("Volunteer Profile");
        until(() -> host.current() instanceof WebViewActivity);
        WebView page = host.current().findViewById(R.id.webView);
        // The page address carries the member number, and the toolbar takes the entry's title.
        assertEquals("http://127.0.0.1:18080/web/volunteer-profile?member=CRM-100001", shadowOf(page).getLastLoadedUrl());
        assertEquals("Volunteer Profile", text(R.id.txt_toolbar_title));
    }

    @Test
    public void thePdfScreenOpensTheStandInsDocument() throws Exception {
        host.start(new Intent(RuntimeEnvironment.getApplication(), PDFActivity.class)
                .putExtra("pdf_url", "http://127.0.0.1:18080/pdf/villa-map.pdf").putExtra("title", "Villa map"));
        PDFView pdf = host.current().findViewById(R.id.pdf_view);
        // The count is polled until the view has loaded pages, and the served document has two.
        until(() -> pdf.getPageCount() > 0);
        assertEquals(2, pdf.getPageCount());
    }
}
