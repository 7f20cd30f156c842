/*
 * Checks in to the villa booked for today, by keyed-in villa ID or by a scanned clubhouse QR code,
 * and exercises the access QR and guest sharing that follow. Each test starts from a fresh
 * preferences singleton and a backend process on its default seed, with a member already signed in
 * over HTTP. The helpers build on one another: openTodaysVillaAccess opens the first villa access
 * row, keyInVillaId enters an ID in the confirm dialog, reachInventory goes on through the details
 * and information screens to the inventory, and checkIn accepts it. The tests then assert on shown
 * views, dialogs, toasts and the backend's console lines.
 */
package com.galvovik.hometeamns.view.villa.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.SharedPrefManager;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.facilities.MyBookingActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import start.DeviceHost;
import testsupport.BackendStandIn;
import testsupport.Waits;
import testsupport.FreshApp;

/** Jobs 27 and 28: check in to a villa booked for today (villa ID or clubhouse QR) and reach its access QR; share the access. */
@RunWith(RobolectricTestRunner.class)
public class VillaAccessJobsTest {
    private BackendStandIn backend;
    private final DeviceHost host = new DeviceHost();

    @Before
    public void setUp() throws Exception {
        FreshApp.reset();
        // No arguments, so the server runs on its default seed.
        backend = new BackendStandIn();
        // Signs in before any activity starts, so the first screen already finds the tokens.
        signIn("91234567", "Passw0rd!");
    }

    /**
     * Posts the mobile number and password as JSON and stores the returned tokens; calling it
     * again replaces them, which is how a test switches member before opening any screen.
     */
    private static void signIn(String mobile, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/login/mobile").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("mobile_number", mobile).put("password", password).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
            SharedPrefManager.Companion.getInstance(RuntimeEnvironment.getApplication())
                    .saveTokens(data.getString("access_token"), data.getString("refresh_token"));
        }
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private void until(BooleanSupplier condition) throws InterruptedException {
        // Without a console supplier, a timeout reports only what the screen shows.
        Waits.until(host, condition);
    }

    /** My bookings, villa access tab: the seed's booking of today comes first. */
    private void openTodaysVillaAccess() throws InterruptedException {
        // The "type" extra picks the villa access tab of My bookings.
        host.start(new Intent(RuntimeEnvironment.getApplication(), MyBookingActivity.class).putExtra("type", "villa_access"));
        // find returns the first shown match, so the tap lands on the top row, the booking of
        // today.
        until(() -> host.find("rlt_villa_access_details") != null);
        host.tap("rlt_villa_access_details");
        until(() -> host.current() instanceof VillaAccessActivity);
    }

    private void keyInVillaId(String villaId) throws InterruptedException {
        openTodaysVillaAccess();
        until(() -> host.find("btn_key_villa_id") != null);
        host.tap("btn_key_villa_id");
        until(() -> host.find("ed_confirm2_editText") != null);
        // type returns false when no edit field is found, so the assertion fails here instead of
        // at a later wait.
        assertTrue(host.type("ed_confirm2_editText", villaId));
        host.tap("btn_confirm2_positive");
    }

    private void reachInventory(String villaId) throws InterruptedException {
        keyInVillaId(villaId);
        // Booking details first, then the booking information screen, and it stops once the
        // inventory's continue button is shown.
        until(() -> host.find("btn_villa_booking_details_pay") != null);
        host.tap("btn_villa_booking_details_pay");
        until(() -> host.find("btn_villa_booking_information_continue") != null);
        host.tap("btn_villa_booking_information_continue");
        until(() -> host.find("btn_continue_to_payment") != null);
    }

    private void checkIn() throws InterruptedException {
        // Villa ID 2 is accepted for the default member's booking of today, whereas ID 1 is
        // refused for that member in a test below.
        reachInventory("2");
        // The terms box has to be ticked first; without it continuing only shows a refusal toast.
        host.tap("cb_inventory_terms");
        host.tap("btn_continue_to_payment");
        until(() -> host.find("recycler_share_access") != null);
    }

    @Test
    public void aMemberChecksInByVillaIdAcceptsTheInventoryAndReachesTheAccessQr() throws Exception {
        checkIn();
        // Back from the share access list leads to My bookings; reopening the row then asks for
        // booking 901's access QR, which the console line below confirms.
        host.back();
        until(() -> host.current() instanceof MyBookingActivity);
        openTodaysVillaAccess();
        until(() -> backend.console().stream().anyMatch(l -> l.contains("GET /villa_access/get_villa_access_qr_code/901 -> 200")));
        until(() -> host.find("rlt_expiry_time") != null);
    }

    @Test
    public void aCheckInAtAVillaWithADepositReachesConfirmPaymentOfTheDeposit() throws Exception {
        // Switches to the second member before any screen opens, replacing the tokens setUp
        // stored.
        signIn("98765432", "Secret#2026");
        reachInventory("1");
        host.tap("cb_inventory_terms");
        host.tap("btn_continue_to_payment");
        until(() -> host.find("txt_total_payment") != null);
        assertNotNull(host.find("Security deposit"));
        // The total shown equals the security deposit, read as displayed text with its currency
        // sign.
        assertEquals("$200.00", ((TextView) host.find("txt_total_payment")).getText().toString());
    }

    @Test
    public void theCameraScansTheClubhouseQrToCheckIn() throws Exception {
        // Encodes the text "2", the same villa ID as keyed in elsewhere, as a 240 by 240 QR
        // matrix, then copies it pixel by pixel into a black and white RGB image.
        BitMatrix code = new QRCodeWriter().encode("2", BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage picture = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                picture.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // Written as a PNG file because DeviceHost.camera takes a file path.
        File file = File.createTempFile("clubhouse", ".png");
        file.deleteOnExit();
        ImageIO.write(picture, "png", file);
        openTodaysVillaAccess();
        until(() -> host.find("btn_key_villa_id") != null);
        // With no photo request pending, the camera hands the file to the app's camera screen as
        // its next frame.
        host.camera(file.getPath());
        until(() -> host.find("btn_villa_booking_details_pay") != null);
        // The lookup by clubhouse ID 2 for booking 901 shows that the scan, not a keyed-in ID, led
        // to the details.
        assertTrue(backend.console().stream().anyMatch(l -> l.contains("get_today_pending_villa_booking_by_clubhouse_id/2/901 -> 200")));
    }

    @Test
    public void backFromTheBookingInformationShowsTheBookingDetailsOnce() throws Exception {
        keyInVillaId("2");
        until(() -> host.find("btn_villa_booking_details_pay") != null);
        // Row count before going forward; an equal count after back means the details were not
        // added to the list a second time.
        int rows = ((RecyclerView) host.find("recycler_villa_booking_details")).getAdapter().getItemCount();
        host.tap("btn_villa_booking_details_pay");
        until(() -> host.find("btn_villa_booking_information_continue") != null);
        host.back();
        until(() -> host.find("btn_villa_booking_details_pay") != null);
        assertEquals(rows, ((RecyclerView) host.find("recycler_villa_booking_details")).getAdapter().getItemCount());
    }

    @Test
    public void aVillaIdWithNoBookingTodayIsRefused() throws Exception {
        keyInVillaId("1");
        // The backend has answered here, but the app may not have handled the answer yet, hence
        // the wait below.
        until(() -> backend.console().stream().anyMatch(l -> l.contains("get_today_pending_villa_booking_by_villa_id/1/901 -> 200")));
        // The key-in dialog stays open under the loading dialog, its field marked once the answer
        // has reached the app (the backend logs it before the app's network thread hands it on).
        Dialog keyIn = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.ed_confirm2_editText) != null).findFirst().get();
        // The key-in dialog is taken from all shown dialogs rather than through host.find, which
        // only searches the topmost dialog and that may be the loading one; its own views are then
        // searched until the message appears.
        until(() -> shows(keyIn.getWindow().getDecorView(), "Invalid Villa ID"));
        assertTrue(keyIn.isShowing());
        assertTrue(host.find("btn_villa_booking_details_pay") == null);
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given text exactly, case
     * included, unlike DeviceHost's lookups, which trim and ignore case.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void anUntickedInventoryListIsRefused() throws Exception {
        reachInventory("2");
        host.tap("btn_continue_to_payment");
        // No check-in request reached the backend, so the refusal happened in the app alone.
        assertEquals("Please read and accept the Inventory List.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.console().stream().noneMatch(l -> l.contains("/villa_access/do_checkin")));
    }

    /**
     * Fills every guest field; only the two email values vary between tests.
     */
    private void fillGuest(String email, String confirmEmail) {
        host.type("ed_guest_details_full_name", "Ann Lee");
        host.type("ed_guest_details_email", email);
        host.type("ed_guest_details_confirm_email", confirmEmail);
        host.type("ed_guest_details_mobile_no", "98765432");
        host.type("ed_guest_details_dob", "01/01/1990");
    }

    @Test
    public void aSharedGuestIsListedAndInvited() throws Exception {
        checkIn();
        // "Guest 1" is the text of a row in the share access list, tapped by that text.
        host.tap("Guest 1");
        until(() -> host.current() instanceof GuestDetailsActivity);
        fillGuest("ann@example.com", "ann@example.com");
        host.tap("btn_guest_details_save");
        // Waits both for the return to the access screen and for the saved email to appear in its
        // list.
        until(() -> host.current() instanceof VillaAccessActivity && host.find("ann@example.com") != null);
        host.tap("btn_send_email");
        until(() -> host.current() instanceof InvitationSentActivity);
    }

    @Test
    public void aMismatchedConfirmEmailIsRefused() throws Exception {
        checkIn();
        host.tap("Guest 1");
        until(() -> host.current() instanceof GuestDetailsActivity);
        fillGuest("ann@example.com", "anne@example.com");
        // The mismatch message shows as soon as the field is typed, with no tap on save, and the
        // save button stays disabled.
        assertNotNull(host.find("Email addresses do not match."));
        assertFalse(host.find("btn_guest_details_save").isEnabled());
    }
}
