package com.galvovik.hometeamns.view.facilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import app.storage.SharedPrefManager;
import app.util.AppUtilsKt;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.login.LoginActivity;
import com.galvovik.hometeamns.view.villa.VillaActivity;
import com.galvovik.hometeamns.view.villa.VillaPaymentSuccessActivity;
import com.galvovik.hometeamns.view.villa.fragment.VillaBookingFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import start.DeviceHost;
import testsupport.BackendStandIn;
import testsupport.Waits;
import testsupport.FreshApp;

/** Jobs 24 and 25: book a facility, book a villa. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {
    /**
     * Tomorrow in the dd/MM/yyyy form that the slot links carry. It is computed once when the
     * class loads, so a run that crosses midnight keeps the earlier day's value.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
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

    /**
     * Logs in through the real login screen with the seeded member and skips the prompt that
     * follows. It opens the requested screen only once HomeActivity is current, so that screen
     * finds the tokens the log-in stored.
     */
    private void logInAndOpen(Class<?> screen) throws InterruptedException {
        host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        host.waitSeconds(0.5);
        host.type("ed_mobile_no", "91234567");
        host.type("ed_password", "Passw0rd!");
        host.tap("btn_login");
        until(() -> host.find("btn_skip") != null);
        host.tap("btn_skip");
        until(() -> host.current() instanceof HomeActivity);
        host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * filteredOut names a facility of another category. Waiting for it to vanish while facility
     * shows proves the category filter applied before the tap. Slot and status links are found in
     * host.describe() as "link: ..." entries.
     */
    private void bookFacility(String category, String facility, String filteredOut) throws InterruptedException {
        logInAndOpen(FacilitiesActivity.class);
        until(() -> host.find("Gym") != null);
        assertTrue(host.tap(category));
        until(() -> host.find(filteredOut) == null && host.find(facility) != null);
        host.tap(facility);
        until(() -> host.describe().contains("link: Book " + TOMORROW + " 10:00-11:00AM"));
        assertTrue(host.tap("Book " + TOMORROW + " 10:00-11:00AM"));
        until(() -> host.describe().contains("link: See booking status"));
        assertTrue(host.tap("See booking status"));
        until(() -> host.current() instanceof FacilitiesStatusActivity);
    }

    @Test
    public void aFreeFacilityBookingIsDoneAndListedInMyBookings() throws Exception {
        // Gym under Sports books without payment, so the status screen shows it confirmed.
        bookFacility("Sports", "Gym", "Bowling Alley");
        until(() -> host.find("Booking confirmed") != null);
        assertNotNull(host.find("Rate your experience"));
        // My bookings is opened with type "facilities"; the new Gym booking must be listed there.
        host.start(new Intent(RuntimeEnvironment.getApplication(), MyBookingActivity.class).putExtra("type", "facilities"));
        until(() -> host.find("Gym") != null);
    }

    @Test
    public void aPricedFacilityStaysPendingWhileTheGatewayHasNotPaid() throws Exception {
        // Bowling Alley under Recreation is priced, so its status waits on the payment gateway.
        bookFacility("Recreation", "Bowling Alley", "Gym");
        until(() -> host.find("Payment pending") != null);
        // While payment is pending there is no button back to the facilities.
        assertNull(host.find("btn_back_to_facilities"));
        host.waitSeconds(5.5);
        assertTrue(backend.console().stream().filter(l -> l.contains("/payment/check_facility_paymentstatus/")).count() >= 2);
        // A poll that finds the server gone is tried again once it is back.
        backend.close();
        host.waitSeconds(6);
        backend = new BackendStandIn();
        host.waitSeconds(5.5);
        assertTrue(backend.console().stream().anyMatch(l -> l.contains("/payment/check_facility_paymentstatus/")));
    }

    /** The member's tokens, as a log-in stores them. */
    private void loggedIn() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/login/mobile").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"mobile_number\":\"91234567\",\"password\":\"Passw0rd!\"}".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
            SharedPrefManager.Companion.getInstance(RuntimeEnvironment.getApplication())
                    .saveTokens(data.getString("access_token"), data.getString("refresh_token"));
        }
    }

    /**
     * Opens the villa list, picks Bay Villa A and reaches the booking form. It waits for
     * txt_total_night as well as the Next button, so the form is ready for guests to be added.
     */
    private void openVillaBooking() throws Exception {
        loggedIn();
        host.start(new Intent(RuntimeEnvironment.getApplication(), VillaActivity.class));
        until(() -> host.find("Bay Villa A") != null);
        host.tap("Bay Villa A");
        until(() -> host.find("btn_book_villa") != null);
        host.tap("btn_book_villa");
        until(() -> host.find("btn_booking_next") != null && host.find("txt_total_night") != null);
    }

    private static JSONObject seed() throws Exception {
        // The path is relative to the working directory the tests run in.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8));
    }

    /** Restarts the stand-in on a copy of the seed. */
    private void restartBackend(JSONObject seed) throws Exception {
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        backend.close();
        backend = new BackendStandIn("--seed", file.getPath());
    }

    @Test
    public void aVillaBookedAndPaidByAMemberIsListedInMyBookings() throws Exception {
        // Only a test marks a transaction paid: a copy of the seed lists one paid for booking 2
        // (the member's booking session is number 1 of the stand-in, the booking number 2).
        JSONObject seed = seed();
        // The ref TXN-TEST-PAID must match the one set on the activity later, so the payment check
        // finds this paid transaction.
        seed.getJSONArray("transactions").put(new JSONObject().put("transaction_ref_no", "TXN-TEST-PAID").put("paid", true)
                .put("member_id", 1).put("kind", 3).put("name", "Bay Villa A").put("gross_total", 180.0).put("booking_id", 2)
                .put("items", new JSONArray()).put("vouchers", new JSONArray()).put("points", 0).put("status", "pending"));
        restartBackend(seed);
        openVillaBooking();
        // Two taps on the add button give two guests, so the zero-guest check does not stop Next.
        host.tap("rlt_guest_add");
        host.tap("rlt_guest_add");
        host.tap("btn_booking_next");
        until(() -> host.find("cb_facilities_terms") != null);
        host.tap("cb_facilities_terms");
        host.tap("btn_facilities_tac_continue");
        until(() -> host.find("Make payment") != null);
        ((VillaActivity) host.current()).setTransactionRef("TXN-TEST-PAID");
        host.tap("Make payment");
        until(() -> host.find("btn_rnw_payment_continue") != null && host.find("txt_payment_method") != null);
        host.tap("btn_rnw_payment_continue");
        until(() -> host.find("webView_payment_renewal") != null);
        WebView web = host.current().findViewById(R.id.webView_payment_renewal);
        // The payment page is not really loaded, so the client's page-finished callback is called
        // directly with a completepayment URL to act as the gateway's return.
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/completepayment");
        host.settle();
        until(() -> host.current() instanceof VillaPaymentSuccessActivity);
        host.start(new Intent(RuntimeEnvironment.getApplication(), MyBookingActivity.class).putExtra("type", "facilities"));
        until(() -> host.find("Bay Villa A") != null);
    }

    @Test
    public void zeroGuestsAreRefusedBeforeAnySession() throws Exception {
        openVillaBooking();
        host.tap("btn_booking_next");
        assertTrue("Guests number cannot be 0".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.console().stream().noneMatch(l -> l.contains("/villas/create_booking_session")));
    }

    @Test
    public void aSessionOverABookedNightIsRefused() throws Exception {
        openVillaBooking();
        VillaBookingFragment booking = (VillaBookingFragment) ((VillaActivity) host.current())
                .getSupportFragmentManager().findFragmentById(R.id.fl_villa);
        booking.createBookingSession(booking.requireView(), "20/12/2026", "22/12/2026");
        until(() -> host.find("Some of the nights you chose are not available.") != null);
    }

    @Test
    public void anEventsEveningTimeInMyBookingsIsReadAsEvening() {
        Calendar time = Calendar.getInstance();
        // Parses a 12-hour time: 07:30 PM must read as 19 on the 24-hour clock, not 7.
        time.setTime(AppUtilsKt.parseDateWeekdayAmPm("Sat, March 14, 2026 07:30 PM"));
        assertEquals(19, time.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void anExpiredBookingSessionIsRefused() throws Exception {
        restartBackend(seed().put("villa_session_seconds", 3));
        openVillaBooking();
        host.tap("rlt_guest_add");
        host.tap("btn_booking_next");
        // The device's clock stands still (await idles without advancing it), so the app's own
        // expiry timer does not end the step; the stand-in's session runs out meanwhile. A session
        // this short gets the app's extend prompt over the rules at once: the person extends it.
        BackendStandIn.await(() -> host.find("btn_dialog_error2_positive") != null);
        assertNotNull(host.find("No, thanks"));
        host.tap("btn_dialog_error2_positive");
        BackendStandIn.await(() -> host.find("cb_facilities_terms") != null);
        Thread.sleep(3500);
        host.tap("cb_facilities_terms");
        host.tap("btn_facilities_tac_continue");
        BackendStandIn.await(() -> host.find("Your booking session has expired. Please choose your dates again.") != null);
    }
}
