/*
 * Handles clicks on the villa-access guest details screen: actions 0 and 2 leave through the
 * activity's exit helper, and action 1 saves the guest list. Saving rebuilds every guest from the
 * activity's guestArray into a fresh JSON array, either replacing the edited entry or appending a
 * new one from the four form fields, then posts it with the booking ID to
 * /villa_access/save_villa_access2 and leaves the reply to SaveShareAccessList1. The whole body
 * runs in a try so checked JSON exceptions pass out through rethrow.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import app.network.ApiClient;
import app.storage.SharedPrefManager;

import android.view.View;
import android.widget.EditText;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.CustomTextField;
import com.galvovik.hometeamns.view.villa.access.GuestDetailsActivity;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GuestDetailsClickListener implements View.OnClickListener {
    public final int action;
    public final Object activity;

    public GuestDetailsClickListener(int action, Object activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Declared outside the try and used as the loop index over guestArray in action 1.
        int i = 0;
        try {
            int i2 = this.action;
            if (i2 != 0) {
                if (i2 != 1) {
                    if (i2 != 2) {
                        throw null;
                    }
                    ((GuestDetailsActivity) this.activity).getAppExitHelper().exit();
                    return;
                }
                GuestDetailsActivity guestDetailsActivity = (GuestDetailsActivity) this.activity;
                int i3 = GuestDetailsActivity.INITIAL_INDEX;
                // A null activity stops here with a NullPointerException before the ApiClient is
                // built.
                Objects.requireNonNull(guestDetailsActivity);
                ApiClient apiClient = new ApiClient(guestDetailsActivity);
                // Default token comes from shared preferences for this activity.
                String accessToken = SharedPrefManager.Companion.getInstance(guestDetailsActivity).getAccessToken();
                // This result chooses the token: the activity's guestAccessToken replaces the
                // stored one.
                boolean areEqual = Intrinsics.areEqual(guestDetailsActivity.module, "guest");
                if (areEqual) {
                    accessToken = guestDetailsActivity.guestAccessToken;
                }
                HashMap hashMap = new HashMap();
                JSONArray jSONArray = new JSONArray();
                // Length is read once; an empty guestArray skips the loop, leaving only the new
                // guest in add mode or an empty list in edit mode.
                int length = guestDetailsActivity.guestArray.length();
                while (i < length) {
                    // Each entry must be a JSON object: optJSONObject returns null otherwise, and
                    // the optString call below then throws.
                    JSONObject optJSONObject = guestDetailsActivity.guestArray.optJSONObject(i);
                    // Stored guests are read with lower-case keys name, email and mobile, but the
                    // request is written with Name, Email, Mobile and Dob.
                    String optString = optJSONObject.optString("name");
                    String optString2 = optJSONObject.optString("email");
                    String optString3 = optJSONObject.optString("mobile");
                    String optString4 = optJSONObject.optString("Dob");
                    JSONObject jSONObject2 = new JSONObject();
                    // In edit mode only the entry at index is rebuilt from the form, e.g. with
                    // three guests and index 1 the output holds stored guest 0, the form values,
                    // then stored guest 2.
                    if (Intrinsics.areEqual(guestDetailsActivity.action, "edit") && i == guestDetailsActivity.index) {
                        CustomTextField customTextField = (CustomTextField) guestDetailsActivity.findCachedViewById(R.id.ed_guest_details_full_name);
                        EditText edText = customTextField.getEdText();
                        // If a CustomTextField has no inner EditText, put receives null, which in
                        // org.json removes the key, so that field is left out.
                        jSONObject2.put("Name", edText != null ? edText.getText() : null);
                        CustomTextField customTextField2 = (CustomTextField) guestDetailsActivity.findCachedViewById(R.id.ed_guest_details_email);
                        EditText edText2 = customTextField2.getEdText();
                        jSONObject2.put("Email", edText2 != null ? edText2.getText() : null);
                        CustomTextField customTextField3 = (CustomTextField) guestDetailsActivity.findCachedViewById(R.id.ed_guest_details_mobile_no);
                        EditText edText3 = customTextField3.getEdText();
                        jSONObject2.put("Mobile", edText3 != null ? edText3.getText() : null);
                        CustomTextField customTextField4 = (CustomTextField) guestDetailsActivity.findCachedViewById(R.id.ed_guest_details_dob);
                        EditText edText4 = customTextField4.getEdText();
                        jSONObject2.put("Dob", edText4 != null ? edText4.getText() : null);
                    } else {
                        jSONObject2.put("Name", optString);
                        jSONObject2.put("Email", optString2);
                        jSONObject2.put("Mobile", optString3);
                        jSONObject2.put("Dob", optString4);
                    }
                    jSONArray.put(jSONObject2);
                    i++;
                }
                // Any action other than edit appends the form as a new guest, e.g. two stored
                // guests become three in the request.
                if (!Intrinsics.areEqual(guestDetailsActivity.action, "edit")) {
                    JSONObject jSONObject3 = new JSONObject();
                    CustomTextField customTextField5 = (CustomTextField) guestDetailsActivity.findCachedViewById(R.id.ed_guest_details_full_name);
                    EditText edText5 = customTextField5.getEdText();
                    jSONObject3.put("Name", edText5 != null ? edText5.getText() : null);
                    CustomTextField customTextField6 = (CustomTextField) guestDetailsActivity.findCachedViewById(R.id.ed_guest_details_email);
                    EditText edText6 = customTextField6.getEdText();
                    jSONObject3.put("Email", edText6 != null ? edText6.getText() : null);
                    CustomTextField customTextField7 = (CustomTextField) guestDetailsActivity.findCachedViewById(R.id.ed_guest_details_mobile_no);
                    EditText edText7 = customTextField7.getEdText();
                    jSONObject3.put("Mobile", edText7 != null ? edText7.getText() : null);
                    CustomTextField customTextField8 = (CustomTextField) guestDetailsActivity.findCachedViewById(R.id.ed_guest_details_dob);
                    EditText edText8 = customTextField8.getEdText();
                    jSONObject3.put("Dob", edText8 != null ? edText8.getText() : null);
                    jSONArray.put(jSONObject3);
                }
                hashMap.put("guests", jSONArray);
                // parseInt throws NumberFormatException if bookingId is not a whole number, and
                // then the request is never sent.
                hashMap.put("booking_id", Integer.parseInt(guestDetailsActivity.bookingId));
                // Sends with the token chosen above; the response is handled by
                // SaveShareAccessList1 bound to the same activity.
                apiClient.post(accessToken, "/villa_access/save_villa_access2", true, hashMap, false, true, new GuestDetailsActivity.SaveShareAccessList1(guestDetailsActivity));
                return;
            }
            ((GuestDetailsActivity) this.activity).getAppExitHelper().exit();
        } catch (Throwable throwable) {
            // Rethrown unchanged, so callers see the original exception type.
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions (e.g. from JSONObject.put) without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
