/*
 * Drives booking 902 through the reschedule screens to the payment gateway and back, once unpaid
 * and once with a paid reference. Before each test, setUp writes a temporary copy of the seed with
 * one extra paid transaction and starts the backend process on it. It then signs the member in
 * with a direct HTTP call and saves the returned tokens in the app's preferences. Both tests share
 * one helper that walks the same screens through the DeviceHost, waiting on views and on the
 * backend's console lines; they differ only in whether a paid reference is passed in.
 */
package com.galvovik.hometeamns.view.reschedule;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.storage.SharedPrefManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import start.DeviceHost;
import testsupport.BackendStandIn;
import testsupport.Waits;
import testsupport.FreshApp;

/** Job 26: the seed's villa booking (number 902, in three days) is moved to free dates through the payment set, unpaid or paid. */
@RunWith(RobolectricTestRunner.class)
public class RescheduleJobsTest {
    /**
     * Pins English month abbreviations whatever the JVM's default locale is, so the dates put in
     * the intent extras and the expected "Original Booking" text match what the screen formats.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
    private BackendStandIn backend;
    private final DeviceHost host = new DeviceHost();

    @Before
    public void setUp() throws Exception {
        // Must come before SharedPrefManager.getInstance below, so that the singleton is rebuilt
        // for this test's application instead of keeping the previous test's tokens.
        FreshApp.reset();
        // Only a test marks a transaction paid: a copy of the seed lists one of member 1 as paid.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8));
        // The paid flag exists only in this temporary copy, and the seed file on disk is left as
        // it is; the paid test passes this reference to the activity.
        seed.getJSONArray("transactions").put(new JSONObject("{\"transaction_ref_no\":\"TXN-TEST-PAID\",\"member_id\":1,\"kind\":3,"
                + "\"name\":\"Bay Villa B reschedule\",\"items\":[],\"gross_total\":120.0,\"vouchers\":[],\"points\":0,\"status\":\"pending\",\"paid\":true}"));
        // Each run writes its own temporary file, which is removed when the JVM exits rather than
        // in tearDown.
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The constructor returns only after the server has printed its listening line, so the
        // login call below can connect at once.
        backend = new BackendStandIn("--seed", file.getPath());
        // Logs in over HTTP without going through the login screens; the port has to be the one
        // BackendStandIn starts the server on.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/login/mobile").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"mobile_number\":\"91234567\",\"password\":\"Passw0rd!\"}".getBytes(StandardCharsets.UTF_8));
        }
        // Reading the reply is what sends the request; an error status makes getInputStream throw
        // an IOException, which fails setUp before any test step runs.
        try (InputStream in = c.getInputStream()) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
            // Tokens come from the reply's "data" object and are stored where the app reads them,
            // so every screen started later is already signed in.
            SharedPrefManager.Companion.getInstance(RuntimeEnvironment.getApplication())
                    .saveTokens(data.getString("access_token"), data.getString("refresh_token"));
        }
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /**
     * Adds the backend's console to the failure message, so a timeout also shows the requests the
     * server received.
     */
    private void until(BooleanSupplier condition) throws InterruptedException {
        Waits.until(host, condition, backend::console);
    }

    /** Moves booking 902 to free dates and pays at the gateway; a test-only paid reference, when given, stands for the reschedule's. */
    private void rescheduleThroughTheGateway(String paidReference) throws Exception {
        // Check-in three days ahead and check-out two days after that, the dates the seed's
        // booking 902 has, which is why the "Original Booking" line below can match.
        LocalDate checkIn = LocalDate.now().plusDays(3);
        host.start(new Intent(RuntimeEnvironment.getApplication(), RescheduleActivity.class).putExtra("bookingID", 902)
                .putExtra("checkInDate", checkIn.format(SHOWN)).putExtra("checkOutDate", checkIn.plusDays(2).format(SHOWN)));
        until(() -> host.find("Bay Villa B") != null);
        host.tap("card_change_date");
        until(() -> host.find("btn_update_schedule") != null);
        // Built from the same two dates as the extras, so finding this text shows that the screen
        // read and formatted them.
        String original = "Original Booking: " + checkIn.format(SHOWN) + " - " + checkIn.plusDays(2).format(SHOWN);
        until(() -> host.find(original) != null);
        // The new stay lies within one month, which the calendar is moved on to when needed.
        LocalDate from = LocalDate.now().plusDays(11);
        // The new stay runs from the start day to three days later; if that crosses a month end,
        // the start moves to the 1st of the next month. Example: a start on the 29th of a 30-day
        // month would end on the 2nd, so the stay becomes the 1st to the 4th.
        if (from.getMonth() != from.plusDays(3).getMonth()) {
            from = from.plusDays(3).withDayOfMonth(1);
        }
        String month = from.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.US));
        // Taps "next" until the month heading shows, but no more than twice, so a heading that
        // never appears ends the loop instead of paging on.
        for (int i = 0; i < 2 && host.find(month) == null; i++) {
            host.tap("rlt_calendar_next");
        }
        // Days are tapped by their shown number: the first tap is the start, the second the end of
        // the new stay.
        host.tap(String.valueOf(from.getDayOfMonth()));
        host.tap(String.valueOf(from.plusDays(3).getDayOfMonth()));
        host.tap("btn_update_schedule");
        until(() -> host.find("btn_proceed_checkout") != null);
        host.tap("btn_proceed_checkout");
        until(() -> host.find("btn_reschedule_make_payment") != null);
        host.tap("btn_reschedule_make_payment");
        until(() -> host.find("Credit / debit card") != null);
        // Only the paid test reaches this call; it hands the paid reference to the activity before
        // the continue tap.
        if (paidReference != null) {
            ((RescheduleActivity) host.current()).setPaymentError(paidReference);
        }
        host.tap("btn_rnw_payment_continue");
        // Waits until the gateway page has been requested, so the web view holds a page whose
        // links can be tapped.
        until(() -> backend.console().stream().anyMatch(l -> l.contains("/payment/gateway/")));
        // No view has this text, so DeviceHost.tap falls back to following the link of that text
        // on the shown web page.
        host.tap("Return to the app");
        // Both tests continue from here, once the app has reported the gateway's answer back and
        // the server has replied with success.
        until(() -> backend.console().stream().anyMatch(l -> l.contains("complete_payment -> 200")));
    }

    @Test
    public void aVillaBookingRescheduledToFreeDatesReachesTheGatewaysUnpaidAnswer() throws Exception {
        // The unpaid case passes no reference, so the activity's payment state is left untouched.
        rescheduleThroughTheGateway(null);
        // The gateway stand-in answers unpaid: the reschedule stays on the payment screen with the answer.
        until(() -> host.describe().contains("dialog:") && host.current() instanceof RescheduleActivity);
    }

    @Test
    public void aPaidRescheduleShowsTheSuccessScreen() throws Exception {
        rescheduleThroughTheGateway("TXN-TEST-PAID");
        // With the paid reference, the completion leads the app on to the success activity instead
        // of a dialog.
        until(() -> host.current() instanceof RescheduleSuccessActivity);
    }
}
