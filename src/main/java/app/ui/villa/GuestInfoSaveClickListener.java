/*
 * Builds the guest details request on every tap, with no checks of its own. Four form fields are
 * read by view id through their CustomTextField wrappers, and a fixed country code is added. The
 * map is posted with the fragment's context, and the callback gets this fragment.
 */
package app.ui.villa;

import android.view.View;
import android.widget.EditText;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.CustomTextField;
import com.galvovik.hometeamns.view.villa.fragment.SaveGuestInfoCallback;

import java.util.HashMap;

import app.network.ApiClient;

/**
 * Sends the fill-in form to /guests/saveGuestInfo. The SaveGuestInfoCallback handles the
 * result with the same root view.
 */
public final class GuestInfoSaveClickListener implements View.OnClickListener {
    public final VillaFillInformationFragment fragment;
    public final View rootView;

    @Override
    public final void onClick(View view) {
        VillaFillInformationFragment villaFillInformationFragment = this.fragment;
        View parentView = this.rootView;
        ApiClient apiClient = new ApiClient(villaFillInformationFragment.getContext());
        HashMap hashMap = new HashMap<>();
        EditText fullNameText = ((CustomTextField) parentView.findViewById(R.id.ed_fill_information_full_name)).getEdText();
        // If a wrapper has no inner EditText, String.valueOf stores the text "null" rather than
        // leaving the key out, so all four field keys are always sent.
        hashMap.put("full_name", String.valueOf(fullNameText != null ? fullNameText.getText() : null));
        EditText mobileText = ((CustomTextField) parentView.findViewById(R.id.ed_fill_information_mobile_no)).getEdText();
        hashMap.put("handphone", String.valueOf(mobileText != null ? mobileText.getText() : null));
        // The country code is a fixed value, never read from the form.
        hashMap.put("country_code", "65");
        EditText emailText = ((CustomTextField) parentView.findViewById(R.id.ed_fill_information_email)).getEdText();
        hashMap.put("email", String.valueOf(emailText != null ? emailText.getText() : null));
        EditText dobText = ((CustomTextField) parentView.findViewById(R.id.ed_fill_information_dob)).getEdText();
        hashMap.put("date_of_birth", String.valueOf(dobText != null ? dobText.getText() : null));
        apiClient.post(null, "/guests/saveGuestInfo", true, hashMap, false, false, new SaveGuestInfoCallback(villaFillInformationFragment, parentView));
    }

    public GuestInfoSaveClickListener(VillaFillInformationFragment villaFillInformationFragment, View view) {
        this.fragment = villaFillInformationFragment;
        this.rootView = view;
    }
}
