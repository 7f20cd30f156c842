/*
 * Drives the affiliate personal-info registration form: onCreate reads six string arguments stored
 * by newInstance, onCreateView inflates the layout, wires its controls and calls setupFields, and
 * two TextWatchers keep the Next button's enabled state current through updateNextButtonState.
 * rootView, usernameValid and the strings parsed from the arguments are shared across these
 * methods. The order matters: rootView is assigned in onCreateView before setupFields runs,
 * because the Next check at the end of setupFields and both watchers find their fields through it.
 * onResume turns on messaging auto-init and logs a screen view each time the screen comes back.
 */
package app.registration.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.ktx.Firebase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtilsKt;
import unnamed.AffiliateRegistrationClickListener;

public final class AffiliateRegistrationFragment extends Fragment {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Raw JSON from the PAGE1_PARAMS argument; onCreateView reads signUpType and registrationId
     * from it unless fromActionParams is HAVE_RECORD.
     */
    public String page1Params;
    public String affiliateParams;
    /**
     * The value "HAVE_RECORD" makes onCreateView skip parsing page1Params and makes setupFields
     * prefill only four fields and lock them.
     */
    public String fromActionParams;
    public String affiliateMembershipId;
    public String affiliateOtpUid;
    public String otpParams;
    /**
     * Assigned in onCreateView before any watcher is attached; updateNextButtonState and
     * usernameWatcher make no changes while it is null.
     */
    public View rootView;

    /**
     * Set by showInfoPopUp and cleared by hideInfoPopUp, each for the popup named by its type
     * argument.
     */
    public boolean passwordInfoVisible;
    public boolean usernameInfoVisible;
    /**
     * Written only by usernameWatcher; while the username field is non-empty and this is false,
     * updateNextButtonState keeps Next disabled.
     */
    public boolean usernameValid;
    /**
     * Assigned in onCreate so it is ready before the first onResume logs a screen view.
     */
    public FirebaseAnalytics firebaseAnalytics;
    public JSONObject formData = new JSONObject();

    /**
     * An empty string means there is nothing to prefill; onCreateView replaces it with the
     * "affiliateViewData" entry of affiliateParams, and optString yields "" for a missing key, so
     * a missing key also means no prefill.
     */
    public String affiliateViewData = "";

    /**
     * Both stay "" when fromActionParams is HAVE_RECORD, when page1Params is null, or when
     * page1Params fails to parse.
     */
    public String signUpType = "";
    public String registrationId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the fragment manager
        // adds it to container.
        View view = inflater.inflate(R.layout.fragment_affiliate_registration, container, false);
        // Must happen before setupFields below, whose final updateNextButtonState call reads the
        // fields through rootView.
        this.rootView = view;
        // The lines that follow mark all seven form fields as required, matching the seven
        // non-empty checks in updateNextButtonState. The back button and the login link share
        // ExitRegistrationClickListener. Next, the two info rows and the parent layout share
        // AffiliateRegistrationClickListener, which is told apart by an integer kind from 0 to 3.
        View view2 = view;
        ((TextView) view2.findViewById(R.id.txt_full_name_asterisk)).setVisibility(View.VISIBLE);
        ((TextView) view2.findViewById(R.id.txt_dob_asterisk)).setVisibility(View.VISIBLE);
        ((TextView) view2.findViewById(R.id.txt_mobile_no_asterisk)).setVisibility(View.VISIBLE);
        ((TextView) view2.findViewById(R.id.txt_personal_email_asterisk)).setVisibility(View.VISIBLE);
        ((TextView) view2.findViewById(R.id.txt_username_asterisk)).setVisibility(View.VISIBLE);
        ((TextView) view2.findViewById(R.id.txt_password_asterisk)).setVisibility(View.VISIBLE);
        ((TextView) view2.findViewById(R.id.txt_confirm_password_asterisk)).setVisibility(View.VISIBLE);
        ((Button) view2.findViewById(R.id.btn_affiliate_back)).setOnClickListener(new ExitRegistrationClickListener(this));
        ((Button) view2.findViewById(R.id.btn_affiliate_next)).setOnClickListener(new AffiliateRegistrationClickListener(0, this, view2));
        ((TextView) view2.findViewById(R.id.txt_register_login)).setOnClickListener(new ExitRegistrationClickListener(this));
        ((RelativeLayout) view2.findViewById(R.id.rlt_username_info)).setOnClickListener(new AffiliateRegistrationClickListener(1, this, view2));
        ((RelativeLayout) view2.findViewById(R.id.rlt_password_info)).setOnClickListener(new AffiliateRegistrationClickListener(2, this, view2));
        ((RelativeLayout) view2.findViewById(R.id.rlt_affiliate_parent)).setOnClickListener(new AffiliateRegistrationClickListener(3, this, view2));
        // The membership row appears only for a non-empty id, which is also written into its
        // field; null and "" both hide the row.
        if (this.affiliateMembershipId == null || Objects.equals(this.affiliateMembershipId, "")) {
            ((RelativeLayout) view2.findViewById(R.id.rlt_membership_id_parent)).setVisibility(View.GONE);
        } else {
            ((RelativeLayout) view2.findViewById(R.id.rlt_membership_id_parent)).setVisibility(View.VISIBLE);
            ((EditText) view2.findViewById(R.id.ed_membership_id)).setText(this.affiliateMembershipId);
        }
        // A malformed page1Params is caught below, its stack trace is printed, and signUpType and
        // registrationId keep their "" defaults.
        if (!Objects.equals(this.fromActionParams, "HAVE_RECORD") && this.page1Params != null) {
            try {
                JSONObject obj = new JSONObject(String.valueOf(this.page1Params));
                // optString returns "" instead of throwing when the key is absent, so a missing
                // entry leaves the field as "".
                String optString = obj.optString("signUpType");
                this.signUpType = optString;
                String optString2 = obj.optString("registrationId");
                this.registrationId = optString2;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The header views belong to the host activity's layout, not this fragment's, so they are
        // looked up through requireActivity().
        RelativeLayout rlt_back_parent = requireActivity().findViewById(R.id.rlt_back_parent);
        rlt_back_parent.setVisibility(View.VISIBLE);
        View view_registration_header = requireActivity().findViewById(R.id.view_registration_header);
        view_registration_header.setVisibility(View.VISIBLE);
        TextView txt_register_title = requireActivity().findViewById(R.id.txt_register_title);
        txt_register_title.setVisibility(View.VISIBLE);
        // This is the same title view as above, looked up again so its text can be set.
        TextView txt_register_title2 = requireActivity().findViewById(R.id.txt_register_title);
        CharSequence label = "Setup Password";
        txt_register_title2.setText(label);
        ((RelativeLayout) requireActivity().findViewById(R.id.rlt_register_back)).setOnClickListener(new ExitRegistrationClickListener(this));
        // When affiliateParams is present but not valid JSON, the catch below skips setupFields.
        // In that case the DOB picker, the eye toggles and the text watchers are never attached.
        if (this.affiliateParams != null) {
            try {
                JSONObject obj2 = new JSONObject(String.valueOf(this.affiliateParams));
                String optString3 = obj2.optString("affiliateViewData");
                this.affiliateViewData = optString3;

                setupFields(view2);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        } else {
            setupFields(view2);
        }
        // This returns the same object that rootView now holds.
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-init is re-enabled on every resume, not only on the first one.
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.setAutoInitEnabled(true);

        // The analytics instance comes from onCreate, and the screen name is fixed for this form.
        AppUtilsKt.logScreenView(firebaseAnalytics, "registration_affiliate_personal_info");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built without newInstance; all six strings then
        // stay null. onCreateView treats that as no membership id, no page1 data and no affiliate
        // data.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.page1Params = arguments.getString("PAGE1_PARAMS");
            this.affiliateParams = arguments.getString("AFFILIATE_PARAMS");
            this.affiliateMembershipId = arguments.getString("AFFILIATE_MEMBERSHIP_ID");
            this.fromActionParams = arguments.getString("FROM_ACTION_PARAMS");
            this.affiliateOtpUid = arguments.getString("AFFILIATE_OTP_UID");
            this.otpParams = arguments.getString("OTP_PARAMS");
        }

        // The instance is obtained once per fragment creation and reused on every resume.
        firebaseAnalytics = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
    }

    /**
     * setupFields wires the DOB picker, the three eye toggles and the watchers, and prefills from
     * affiliateViewData. Any JSONException, such as from a prefill key missing in the JSON, is
     * rethrown unchecked by the catch at the end.
     */
    public final void setupFields(View view) {
        try {
            ((RelativeLayout) view.findViewById(R.id.rlt_dob)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The DOB field is looked up at click time from the same view that setupFields
                    // received.
                    EditText ed_dob = view.findViewById(R.id.ed_dob);
                    Context context = requireContext();
                    // The picker receives the DOB field, the context, the label "mainDOB" and a
                    // null final argument.
                    GlobalFunctionKt.showDatePicker(ed_dob, context, "mainDOB", null);
                }
            });
            ((RelativeLayout) view.findViewById(R.id.rlt_membership_id_eye)).setTag(1);
            ((RelativeLayout) view.findViewById(R.id.rlt_membership_id_eye)).setOnClickListener(new EyeToggleListener(0, view));
            ((RelativeLayout) view.findViewById(R.id.rlt_password_eye)).setTag(1);
            ((RelativeLayout) view.findViewById(R.id.rlt_password_eye)).setOnClickListener(new EyeToggleListener(1, view));
            ((RelativeLayout) view.findViewById(R.id.rlt_confirm_password_eye)).setTag(1);
            ((RelativeLayout) view.findViewById(R.id.rlt_confirm_password_eye)).setOnClickListener(new EyeToggleListener(2, view));
            // This stays true except on the HAVE_RECORD prefill path, and it decides whether the
            // mobile field, the email field and the DOB row can be used.
            boolean editTextEnabled = true;
            // Prefill runs only for non-empty data. Each value is read with getString, using a key
            // taken from a string resource, so an absent key throws JSONException.
            if (!Objects.equals(this.affiliateViewData, "")) {
                JSONObject affiliateViewDataObj = new JSONObject(this.affiliateViewData);
                // The color comes from R.color.colorSecondary; on this branch only the
                // non-HAVE_RECORD path uses it, to tint the DOB text.
                int colorPrimary = requireContext().getColor(R.color.colorSecondary);
                // HAVE_RECORD prefills only name, DOB, mobile and email, and locks them. The other
                // path also prefills password, confirm password and username.
                if (Objects.equals(this.fromActionParams, "HAVE_RECORD")) {
                    ((EditText) view.findViewById(R.id.ed_full_name)).setText(affiliateViewDataObj.getString(getString(R.string.full_name_field)));
                    ((EditText) view.findViewById(R.id.ed_dob)).setText(affiliateViewDataObj.getString(getString(R.string.dob_suggest_field)));
                    ((EditText) view.findViewById(R.id.ed_mobile_no)).setText(affiliateViewDataObj.getString(getString(R.string.mobile_num_field)));
                    ((EditText) view.findViewById(R.id.ed_personal_email)).setText(affiliateViewDataObj.getString(getString(R.string.email_field)));
                    // Name and DOB are disabled here, and editTextEnabled=false makes the shared
                    // step below also disable mobile, email and the DOB row.
                    EditText ed_full_name = view.findViewById(R.id.ed_full_name);
                    ed_full_name.setEnabled(false);
                    EditText ed_dob = view.findViewById(R.id.ed_dob);
                    ed_dob.setEnabled(false);
                    editTextEnabled = false;
                } else {
                    ((EditText) view.findViewById(R.id.ed_full_name)).setText(affiliateViewDataObj.getString(getString(R.string.full_name_field)));
                    ((EditText) view.findViewById(R.id.ed_dob)).setText(affiliateViewDataObj.getString(getString(R.string.dob_suggest_field)));
                    ((EditText) view.findViewById(R.id.ed_mobile_no)).setText(affiliateViewDataObj.getString(getString(R.string.mobile_num_field)));
                    ((EditText) view.findViewById(R.id.ed_personal_email)).setText(affiliateViewDataObj.getString(getString(R.string.email_field)));
                    ((EditText) view.findViewById(R.id.ed_password)).setText(affiliateViewDataObj.getString(getString(R.string.password_field)));
                    ((EditText) view.findViewById(R.id.ed_confirm_password)).setText(affiliateViewDataObj.getString(getString(R.string.confirm_password_field)));
                    ((EditText) view.findViewById(R.id.ed_user_name)).setText(affiliateViewDataObj.getString(getString(R.string.username_field)));
                    // The name stays editable. The DOB text field is disabled while its row stays
                    // enabled, so a date can only be entered through the picker.
                    EditText ed_full_name2 = view.findViewById(R.id.ed_full_name);
                    ed_full_name2.setEnabled(true);
                    EditText ed_dob2 = view.findViewById(R.id.ed_dob);
                    ed_dob2.setEnabled(false);
                    ((EditText) view.findViewById(R.id.ed_dob)).setTextColor(colorPrimary);
                }
                // For example, HAVE_RECORD gives false, which disables mobile, email and the DOB
                // row; any other prefill gives true and leaves them usable.
                EditText ed_mobile_no = view.findViewById(R.id.ed_mobile_no);
                ed_mobile_no.setEnabled(editTextEnabled);
                EditText ed_personal_email = view.findViewById(R.id.ed_personal_email);
                ed_personal_email.setEnabled(editTextEnabled);
                RelativeLayout rlt_dob = view.findViewById(R.id.rlt_dob);
                rlt_dob.setEnabled(editTextEnabled);
            } else if (!Objects.equals(this.fromActionParams, "HAVE_RECORD")) {
                // With no prefill data and no HAVE_RECORD, only the DOB text is tinted. With no
                // data and HAVE_RECORD, nothing is changed here.
                int colorPrimary2 = requireContext().getColor(R.color.colorSecondary);
                ((EditText) view.findViewById(R.id.ed_dob)).setTextColor(colorPrimary2);
            }

            ((EditText) view.findViewById(R.id.ed_full_name)).addTextChangedListener(this.fieldWatcher);
            ((EditText) view.findViewById(R.id.ed_dob)).addTextChangedListener(this.fieldWatcher);
            ((EditText) view.findViewById(R.id.ed_mobile_no)).addTextChangedListener(this.fieldWatcher);
            ((EditText) view.findViewById(R.id.ed_personal_email)).addTextChangedListener(this.fieldWatcher);
            ((EditText) view.findViewById(R.id.ed_password)).addTextChangedListener(this.fieldWatcher);
            ((EditText) view.findViewById(R.id.ed_confirm_password)).addTextChangedListener(this.fieldWatcher);
            ((EditText) view.findViewById(R.id.ed_user_name)).addTextChangedListener(this.usernameWatcher);
            // The watchers are added after the prefill, so setText above did not trigger them and
            // the state is computed once here. A prefilled username therefore leaves usernameValid
            // false, and Next stays disabled until the username is edited.
            updateNextButtonState();
        } catch (Throwable throwable) {
            // rethrow never returns normally; writing throw before it lets this catch block end
            // without a return path.
            throw rethrow(throwable);
        }
    }

    /**
     * Next is enabled only when rootView exists, all seven fields are non-empty and the username
     * has passed its rule. For example, if six fields are filled and the password is empty, Next
     * is disabled. If rootView is null, enabled stays true but there is no button to update.
     */
    public final void updateNextButtonState() {
        boolean enabled = true;
        View view = this.rootView;
        if (view != null) {
            enabled = ((EditText) view.findViewById(R.id.ed_full_name)).getText().length() != 0
                    && ((EditText) view.findViewById(R.id.ed_dob)).getText().length() != 0
                    && ((EditText) view.findViewById(R.id.ed_mobile_no)).getText().length() != 0
                    && ((EditText) view.findViewById(R.id.ed_personal_email)).getText().length() != 0
                    && ((EditText) view.findViewById(R.id.ed_password)).getText().length() != 0
                    && ((EditText) view.findViewById(R.id.ed_confirm_password)).getText().length() != 0
                    && ((EditText) view.findViewById(R.id.ed_user_name)).getText().length() != 0;
            // A non-empty username that failed usernameWatcher's rule blocks Next even when every
            // field has text.
            if (((EditText) view.findViewById(R.id.ed_user_name)).getText().length() > 0 && !this.usernameValid) {
                enabled = false;
            }
        }
        // If the button cannot be found, the method ends without changing anything.
        if (enabled) {
            View view2 = this.rootView;
            if (view2 != null) {
                Button button = view2.findViewById(R.id.btn_affiliate_next);
                if (button != null) {
                    button.setEnabled(true);
                    return;
                }
                return;
            }
            return;
        }
        View view3 = this.rootView;
        if (view3 != null) {
            Button button2 = view3.findViewById(R.id.btn_affiliate_next);
            if (button2 != null) {
                button2.setEnabled(false);
            }
        }
    }

    /**
     * This watcher forces the username to lowercase before checking it. Locale.ENGLISH keeps the
     * lowercasing independent of the device locale; for example, "I" becomes "i" and not the
     * Turkish dotless form. Text that was already lowercase goes to validation.
     */
    public final TextWatcher usernameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // String.valueOf turns a null Editable into "null", so the method never works on a
            // null string.
            String str = String.valueOf(s);
            Locale locale = Locale.ENGLISH;
            String lowerCase = str.toLowerCase(locale);
            // A difference from the lowercased text means at least one character had uppercase;
            // for example, "User1234" differs from "user1234".
            if (!Objects.equals(str, lowerCase)) {
                String lowerCase2 = str.toLowerCase(locale);
                View view = AffiliateRegistrationFragment.this.getView();
                if (view != null) {
                    EditText editText = view.findViewById(R.id.ed_user_name);
                    if (editText != null) {
                        // setText starts this watcher again with the lowercase text, and that
                        // nested call runs the validation branch. The outer call then only has to
                        // move the cursor.
                        editText.setText(lowerCase2);
                    }
                }
                View view2 = AffiliateRegistrationFragment.this.getView();
                if (view2 != null) {
                    EditText editText2 = view2.findViewById(R.id.ed_user_name);
                    if (editText2 != null) {
                        // setText moves the cursor, so it is put back at the end of the lowercased
                        // text, for example at position 8 for "user1234".
                        editText2.setSelection(lowerCase2.length());
                    }
                }
            } else {
                View view3 = rootView;
                if (view3 != null) {
                    int length = ((EditText) view3.findViewById(R.id.ed_user_name)).getText().length();
                    // Only a non-empty username is validated; an empty one goes to the reset step
                    // after this block.
                    if (length > 0) {
                        // Username needs at least 8 characters with both a digit and a letter
                        boolean allow = false;
                        // The rule requires at least 8 characters with at least one digit and one
                        // letter. "abc12345" passes, "abcdefgh" fails for having no digit, and
                        // "ab12" fails for being too short. Other characters such as "_" count
                        // toward the length, and isLetter also accepts non-ASCII letters.
                        if (((EditText) view3.findViewById(R.id.ed_user_name)).length() >= 8) {
                            String text = ((EditText) view3.findViewById(R.id.ed_user_name)).getText().toString();

                            boolean hasNumber = false;
                            boolean hasChar = false;
                            for (int index = 0; index < text.length(); index++) {
                                char c = text.charAt(index);
                                if (Character.isDigit(c)) {
                                    hasNumber = true;
                                }
                                if (Character.isLetter(c)) {
                                    hasChar = true;
                                }
                            }
                            if (hasNumber && hasChar) {
                                TextView txt_error_username = view3.findViewById(R.id.txt_error_username);
                                txt_error_username.setVisibility(View.GONE);
                                allow = true;
                            }
                        }
                        // A failing username shows the affiliate username error text from the
                        // string resource.
                        if (!allow) {
                            ((TextView) view3.findViewById(R.id.txt_error_username)).setVisibility(View.VISIBLE);
                            TextView txt_error_username2 = view3.findViewById(R.id.txt_error_username);
                            CharSequence text2 = AffiliateRegistrationFragment.this.getString(R.string.error_message_affiliate_username);
                            txt_error_username2.setText(text2);
                        }

                        // A valid username is not enough on its own: updateNextButtonState still
                        // needs the other six fields to be non-empty.
                        if (allow) {
                            TextView txt_error_username3 = view3.findViewById(R.id.txt_error_username);
                            txt_error_username3.setVisibility(View.GONE);
                            usernameValid = true;
                            updateNextButtonState();
                            return;
                        }
                        // A failing username disables Next directly instead of going through
                        // updateNextButtonState, then clears usernameValid.
                        View view4 = rootView;
                        if (view4 != null) {
                            Button button = view4.findViewById(R.id.btn_affiliate_next);
                            if (button != null) {
                                button.setEnabled(false);
                            }
                        }
                        usernameValid = false;
                        return;
                    }
                    // An emptied username field hides the error, clears usernameValid and
                    // rechecks Next.
                    TextView ftxt_error_username = view3.findViewById(R.id.txt_error_username);
                    ftxt_error_username.setVisibility(View.GONE);
                    usernameValid = false;
                    updateNextButtonState();
                }
            }
        }
    };

    /**
     * fieldWatcher rechecks Next on every edit of the six plain fields. The username has its own
     * watcher so that its rule is checked first.
     */
    public final TextWatcher fieldWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateNextButtonState();
        }
    };

    /**
     * One listener class serves all three eye toggles. kind picks the field and icon pair inside
     * target: 0 is the membership id, 1 the password and 2 the confirm password.
     * togglePasswordVisibility receives the clicked row, which setupFields tagged with 1 before
     * attaching the listener.
     */
    public static final class EyeToggleListener implements View.OnClickListener {
        @Override
        public final void onClick(View it) {
            switch (kind) {
                case 0:
                    // target is stored as Object and cast to View on each click.
                    EditText editText = (EditText) ((View) target).findViewById(R.id.ed_membership_id);
                    ImageView imageView = (ImageView) ((View) target).findViewById(R.id.img_membership_id_eye);
                    GlobalFunctionKt.togglePasswordVisibility(it, editText, imageView);
                    return;
                case 1:
                    EditText editText2 = (EditText) ((View) target).findViewById(R.id.ed_password);
                    ImageView imageView2 = (ImageView) ((View) target).findViewById(R.id.img_password_eye);
                    GlobalFunctionKt.togglePasswordVisibility(it, editText2, imageView2);
                    return;
                case 2:
                    EditText editText3 = (EditText) ((View) target).findViewById(R.id.ed_confirm_password);
                    ImageView imageView3 = (ImageView) ((View) target).findViewById(R.id.img_confirm_password_eye);
                    GlobalFunctionKt.togglePasswordVisibility(it, editText3, imageView3);
                    return;
                default:
                    throw null;
            }
        }

        /**
         * The constructor stores kind unchanged; setupFields passes 0, 1 or 2.
         */
        public final int kind;
        /**
         * setupFields passes the fragment's root view, in which all three field and icon pairs are
         * looked up.
         */
        public final Object target;

        public EyeToggleListener(int kind, Object target) {
            this.kind = kind;
            this.target = target;
        }
    }

    /**
     * Only the exact string "password" hides the password popup. Any other value, including null
     * because Objects.equals handles null, hides the username popup and clears usernameInfoVisible
     * instead.
     */
    public static final void hideInfoPopUp(AffiliateRegistrationFragment fragment, View view, String type) {
        if (Objects.equals(type, "password")) {
            RelativeLayout rlt_password_info_pop_up = view.findViewById(R.id.rlt_password_info_pop_up);
            rlt_password_info_pop_up.setVisibility(View.GONE);
            fragment.passwordInfoVisible = false;
            return;
        }
        RelativeLayout rlt_username_info_pop_up = view.findViewById(R.id.rlt_username_info_pop_up);
        rlt_username_info_pop_up.setVisibility(View.GONE);
        fragment.usernameInfoVisible = false;
    }

    /**
     * This mirrors hideInfoPopUp: "password" shows the password popup, and any other type shows
     * the username popup and sets its flag.
     */
    public static final void showInfoPopUp(AffiliateRegistrationFragment fragment, View view, String type) {
        if (Objects.equals(type, "password")) {
            RelativeLayout rlt_password_info_pop_up = view.findViewById(R.id.rlt_password_info_pop_up);
            rlt_password_info_pop_up.setVisibility(View.VISIBLE);
            fragment.passwordInfoVisible = true;
            return;
        }
        RelativeLayout rlt_username_info_pop_up = view.findViewById(R.id.rlt_username_info_pop_up);
        rlt_username_info_pop_up.setVisibility(View.VISIBLE);
        fragment.usernameInfoVisible = true;
    }

    /**
     * The six values are stored under the same keys that onCreate reads. Each value may be null,
     * and onCreate then assigns null to the matching field.
     */
    public static final AffiliateRegistrationFragment newInstance(String page1Params2, String affiliateParams2, String affiliateMembershipId2, String fromActionParams2, String affiliateOtpUid2, String otpParams2) {
        AffiliateRegistrationFragment af = new AffiliateRegistrationFragment();
        Bundle bundle = new Bundle(2);
        bundle.putString("PAGE1_PARAMS", page1Params2);
        bundle.putString("AFFILIATE_PARAMS", affiliateParams2);
        bundle.putString("AFFILIATE_MEMBERSHIP_ID", affiliateMembershipId2);
        bundle.putString("FROM_ACTION_PARAMS", fromActionParams2);
        bundle.putString("AFFILIATE_OTP_UID", affiliateOtpUid2);
        bundle.putString("OTP_PARAMS", otpParams2);
        af.setArguments(bundle);
        return af;
    }

    // Rethrows a checked exception (such as a JSONException) without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged,
        // whether checked or not.
        throw (T) thrown;
    }
}
