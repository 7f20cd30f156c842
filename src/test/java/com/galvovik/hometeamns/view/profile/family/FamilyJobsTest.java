package com.galvovik.hometeamns.view.profile.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Spinner;
import android.widget.TextView;

import app.family.member.AddFamilySuccessFragment;
import app.storage.SharedPrefManager;

import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.profile.ProfileActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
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

/** Job 18: family and social members, from My account's family entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyJobsTest {
    private BackendStandIn backend;
    private final DeviceHost host = new DeviceHost();

    @Before
    public void setUp() throws Exception {
        // The reset runs before the preference writes below, so the tokens and profile saved next
        // are the state this test's screens start from.
        FreshApp.reset();
        backend = new BackendStandIn();
        // The data object of the login answer carries the access and refresh tokens that are saved
        // next.
        JSONObject tokens = call("/login/mobile", "{\"mobile_number\":\"91234567\",\"password\":\"Passw0rd!\"}", null)
                .getJSONObject("data");
        SharedPrefManager prefs = SharedPrefManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveTokens(tokens.getString("access_token"), tokens.getString("refresh_token"));
        // This fetch needs the access token just returned by the login, so the login must come
        // first.
        JSONObject profile = call("/profile/get", null, tokens.getString("access_token")).getJSONObject("data");
        // The profile is stored in the shape buildProfileListJson builds, next to the tokens, so
        // the profile screen has a member to show.
        prefs.saveProfileList(GlobalFunctionKt.buildProfileListJson(profile));
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /**
     * A null body makes a GET and any other body a POST, sent as UTF-8 JSON. The bearer header is
     * added only when a token is given. For an error status HttpURLConnection throws from
     * getInputStream, so a failed request fails the test.
     */
    private static JSONObject call(String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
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
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private void until(BooleanSupplier condition) throws InterruptedException {
        Waits.until(host, condition);
    }

    private boolean shows(String text) {
        return host.find(text) != null;
    }

    /**
     * Scans the console from the newest line back and returns the six digits of the first line
     * that starts with "OTP", six digits and " for"; for example "OTP 123456 for …" gives
     * "123456". It returns null while no such line exists, which lets a wait poll it.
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

    private int options(String spinner) {
        return Waits.options(host, spinner);
    }

    /** A shown spinner's picked item; null while it is hidden or covered. */
    private String picked(String spinner) {
        Spinner s = (Spinner) host.find(spinner);
        return s == null ? null : String.valueOf(s.getSelectedItem());
    }

    /**
     * Matches the item by its string value, selects it and settles so the spinner's listeners run
     * before the next step. An item the spinner does not offer ends in an AssertionError naming
     * the item and the spinner.
     */
    private void select(String spinner, String item) {
        Spinner s = (Spinner) host.find(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (item.equals(String.valueOf(s.getItemAtPosition(i)))) {
                s.setSelection(i);
                host.settle();
                return;
            }
        }
        throw new AssertionError(item + " is not offered by " + spinner);
    }

    /** My account → Family: the list of the main member's family and social members. */
    private void openFamily() throws InterruptedException {
        host.start(new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class));
        // The entry must exist before the tap, because the tap's result is asserted.
        until(() -> host.find("txt_profile_family_membership") != null);
        assertTrue(host.tap("txt_profile_family_membership"));
        // Waits until the family screen is current and shows the main member's name from the
        // seeded profile.
        until(() -> host.current() instanceof FamilyMembershipActivity && shows("Goh Siew Ling"));
    }

    /** The add form of a section, with the fields every member type needs. */
    private void fillForm(String addButton, String nric, String name, String registrationType) throws InterruptedException {
        assertTrue(host.tap(addButton));
        // More than one registration type means the section's choices have loaded, so the select
        // below can find the requested type.
        until(() -> host.find("ed_nric") != null && options("spinner_registration_type_drop_down") > 1);
        host.type("ed_nric", nric);
        host.type("ed_full_name", name);
        host.type("ed_dob", "01/02/1995");
        select("spinner_gender", "Male");
        // Race is picked only when the spinner offers more than one item; otherwise the form goes
        // on without it.
        if (options("spinner_race") > 1) {
            select("spinner_race", "Chinese");
        }
        select("spinner_registration_type_drop_down", registrationType);
        host.type("ed_mobile_no", "81112222");
        host.type("ed_personal_email", "friend@example.com");
        host.type("ed_postal_code", "560123");
        // The address lookup fills the floor choices; the wait needs more than one option before
        // floor and unit can be picked.
        host.tap("btn_get_address");
        until(() -> options("spinner_floor") > 1);
        select("spinner_floor", "05");
        select("spinner_unit", "11");
    }

    /**
     * Writes a square ARGB_8888 bitmap as a PNG at quality 100 into the app cache, for example a
     * 200 by 200 image for the edit test's document.
     */
    private File image(String name, int side) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void addASocialMemberWithTheOtpAndSeeItListed() throws Exception {
        openFamily();
        fillForm("rlt_social_add", "S1234567D", "Ong Kai Wen", "Social Membership (till the main membership ends)");
        assertTrue(host.find("btn_add").isEnabled());
        host.tap("btn_add");
        // Both the first OTP field and an OTP line in the backend console are needed before the
        // code can be typed.
        until(() -> host.find("ed_enterPw_otp_1") != null && lastOtp() != null);
        String code = lastOtp();
        // Each of the six digits goes into its own field, ed_enterPw_otp_1 through
        // ed_enterPw_otp_6.
        for (int i = 0; i < 6; i++) {
            host.type("ed_enterPw_otp_" + (i + 1), code.substring(i, i + 1));
        }
        host.tap("btn_verify_next");
        // The success step is a fragment placed in fl_family_membership inside the family
        // activity, not a new activity.
        until(() -> ((FamilyMembershipActivity) host.current()).getSupportFragmentManager()
                .findFragmentById(com.galvovik.hometeamns.R.id.fl_family_membership) instanceof AddFamilySuccessFragment);
        host.tap("btn_payment_confirmation_proceed");
        until(() -> shows("Ong Kai Wen"));
    }

    @Test
    public void aWrongNricAChildWithoutADocumentAndADocumentOver5MbAreRefused() throws Exception {
        openFamily();
        // The NRIC here fails the form's check, so the error text appears and Add stays disabled.
        fillForm("rlt_children_add", "S12345678", "Tan Mei Ling", "Family Membership (till the main membership ends)");
        assertEquals("Invalid NRIC.", ((TextView) host.find("txt_error_nric")).getText().toString());
        assertFalse(host.find("btn_add").isEnabled());
        // With a valid NRIC, Add runs the document check: the children section refuses to go on
        // without a document and no OTP field appears.
        host.type("ed_nric", "S1234567D");
        host.tap("btn_add");
        assertTrue(host.find("txt_error_emergency_file").isShown());
        assertNull(host.find("ed_enterPw_otp_1"));

        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.pdf");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // setLength makes a 6,000,000-byte file, which is above the 5 MB limit in the expected
            // message.
            raf.setLength(6_000_000);
        }
        host.tap("btn_upload_document");
        host.tap("rlt_choose_file");
        assertTrue(host.pick(big.getPath()));
        // On failure the message is the host's description of the screen.
        assertTrue(host.describe(), shows("The file exceeds the 5 MB attachment limit, please upload a smaller file."));
    }

    @Test
    public void editingAMemberChangesTheList() throws Exception {
        openFamily();
        host.tap("rlt_spouse_edit");
        // Waits for the edit form to load the saved member, shown by its unit "11" being picked.
        until(() -> host.find("btn_edit") != null && "11".equals(picked("spinner_unit")));
        // The spinner may announce the saved floor again; its saved unit stays picked.
        Spinner floor = (Spinner) host.find("spinner_floor");
        // Calls the floor spinner's listener with its current selection, as a repeated
        // announcement would, and checks that the unit picked before stays "11".
        floor.getOnItemSelectedListener().onItemSelected(floor, floor.getSelectedView(), floor.getSelectedItemPosition(), floor.getSelectedItemId());
        host.settle();
        assertEquals("11", picked("spinner_unit"));
        host.type("ed_personal_email", "huimin.new@example.com");
        host.tap("btn_upload_document");
        host.tap("rlt_choose_image");
        assertTrue(host.pick(image("marriage.png", 200).getPath()));
        host.tap("btn_edit");
        until(() -> shows("The member's details have been updated."));
        // A fresh login gives a token for reading the member list straight from the backend, to
        // check that the new email was saved.
        JSONObject list = call("/login/mobile", "{\"mobile_number\":\"91234567\",\"password\":\"Passw0rd!\"}", null);
        String token = list.getJSONObject("data").getString("access_token");
        assertTrue(call("/profile/get_family_social_members", null, token).toString().contains("huimin.new@example.com"));
    }
}
