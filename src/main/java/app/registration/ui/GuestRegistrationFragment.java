/*
 * Shows the guest registration form, refills it from earlier saved guest data, and keeps its Next
 * button enabled only while all seven fields contain text. onCreate pulls two JSON strings from
 * the arguments. onCreateView inflates the layout, wires the back, next and login-link handlers,
 * reads signUpType from the page params and the saved form from the guest params, then calls
 * initViews. initViews refills the fields, attaches formTextWatcher and syncs the button through
 * updateNextButton. collectFormData is the reverse step: called by GuestButtonClickListener, it
 * writes the fields and signUpType into guestData under "guestViewData", the same key onCreateView
 * reads back.
 */
package app.registration.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class GuestRegistrationFragment extends Fragment {

    /**
     * Raw JSON string from the PAGE1_PARAMS argument, or null when absent. It is the source of
     * signUpType and is forwarded unchanged to the next fragment.
     */
    public String pageParams;
    /**
     * Raw JSON string from GUEST_PARAMS; when present, its guestViewData entry is used to refill
     * the form.
     */
    public String guestParams;
    /**
     * Set in onCreateView and null until then, which makes updateNextButton do nothing.
     */
    public View rootView;
    /**
     * Replaced wholesale on every collectFormData call; after that call it holds the single key
     * guestViewData.
     */
    public JSONObject guestData = new JSONObject();

    /**
     * Serialized form values taken from guestParams; the empty string means there is nothing to
     * restore.
     */
    public String savedGuestData = "";
    /**
     * Read from the signUpType key of pageParams. optString turns a missing key into an empty
     * string, which is still written into guestData.
     */
    public String signUpType = "";

    /**
     * Static and given the fragment explicitly so the click listener can call it. Field keys come
     * from string resources, and initViews reads with the same resources, so the keys on both
     * sides must stay identical. Any JSON failure is rethrown unchecked.
     */
    public static final void collectFormData(GuestRegistrationFragment fragment, View view) {
        try {
            // A fresh object on each call drops any earlier snapshot instead of merging into it.
            fragment.guestData = new JSONObject();
            JSONObject obj = new JSONObject();
            obj.put("signUpType", fragment.signUpType);
            String fullNameField = fragment.getString(R.string.full_name_field);
            obj.put(fullNameField, ((EditText)view.findViewById(R.id.ed_full_name)).getText().toString());
            String dobField = fragment.getString(R.string.dob_suggest_field);
            obj.put(dobField, ((EditText)view.findViewById(R.id.ed_dob)).getText().toString());
            String mobileField = fragment.getString(R.string.mobile_num_field);
            obj.put(mobileField, ((EditText)view.findViewById(R.id.ed_mobile_no)).getText().toString());
            String emailField = fragment.getString(R.string.email_field);
            obj.put(emailField, ((EditText)view.findViewById(R.id.ed_personal_email)).getText().toString());
            String usernameField = fragment.getString(R.string.username_field);
            obj.put(usernameField, ((EditText)view.findViewById(R.id.ed_user_name)).getText().toString());
            String passwordField = fragment.getString(R.string.password_field);
            obj.put(passwordField, ((EditText)view.findViewById(R.id.ed_password)).getText().toString());
            String confirmPasswordField = fragment.getString(R.string.confirm_password_field);
            obj.put(confirmPasswordField, ((EditText)view.findViewById(R.id.ed_confirm_password)).getText().toString());
            // The form is nested as an object here. When it is read back through optString, the
            // nested object comes out as its JSON text, which initViews then parses.
            fragment.guestData.put("guestViewData", obj);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public final void updateNextButton() {
        View view = this.rootView;
        if (view != null) {
            // isEmpty starts true and is cleared if any field has no text, so it stays true only
            // when all seven are filled. A single blank field, such as an empty DOB, disables
            // Next.
            boolean isEmpty = true;
            boolean fullNameEmpty = ((EditText)view.findViewById(R.id.ed_full_name)).getText().length() == 0;
            boolean dobEmpty = ((EditText)view.findViewById(R.id.ed_dob)).getText().length() == 0;
            boolean mobileEmpty = ((EditText)view.findViewById(R.id.ed_mobile_no)).getText().length() == 0;
            boolean emailEmpty = ((EditText)view.findViewById(R.id.ed_personal_email)).getText().length() == 0;
            boolean passwordEmpty = ((EditText)view.findViewById(R.id.ed_password)).getText().length() == 0;
            boolean confirmPasswordEmpty = ((EditText)view.findViewById(R.id.ed_confirm_password)).getText().length() == 0;
            boolean userNameEmpty = ((EditText)view.findViewById(R.id.ed_user_name)).getText().length() == 0;

            if (fullNameEmpty || dobEmpty || mobileEmpty || emailEmpty || passwordEmpty || confirmPasswordEmpty || userNameEmpty) {
                isEmpty = false;
            }

            if (isEmpty) {
                View rootViewLocal = this.rootView;
                Button buttonEnable = rootViewLocal != null ? (Button)rootViewLocal.findViewById(R.id.btn_guest_next) : null;
                if (buttonEnable != null) {
                    buttonEnable.setEnabled(true);
                }
            } else {
                View rootView2 = this.rootView;
                if (rootView2 != null) {
                    Button btnNextGuest = (Button)rootView2.findViewById(R.id.btn_guest_next);
                    if (btnNextGuest != null) {
                        btnNextGuest.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Expects the inflated form layout. Restored text is set before the watcher is attached, so
     * restoring fires no callbacks, and the final updateNextButton call brings the button in line
     * with the restored values. Any exception, such as a key missing from savedGuestData,
     * propagates unchecked and leaves the later steps undone.
     */
    public final void initViews(final View view) {
        try {
            RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.rlt_password_eye);
            // The starting tag 1 sits on the same view that the click listener passes to
            // togglePasswordVisibility as the clicked view.
            relativeLayout.setTag(1);

            view.findViewById(R.id.rlt_password_eye).setOnClickListener(new PasswordEyeClickListener(0, view));

            // Same for confirm password toggle
            RelativeLayout confirm = (RelativeLayout)view.findViewById(R.id.rlt_confirm_password_eye);
            confirm.setTag(1);
            view.findViewById(R.id.rlt_confirm_password_eye).setOnClickListener(new PasswordEyeClickListener(1, view));

            ((RelativeLayout)view.findViewById(R.id.rlt_dob)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    EditText dobField = (EditText)view.findViewById(R.id.ed_dob);
                    // A fixed identifier passed to showDatePicker together with the DOB field, the
                    // context and a null last argument.
                    String selectedId = "mainDOB";
                    Context ctx = requireContext();
                    GlobalFunctionKt.showDatePicker(dobField, ctx, selectedId, null);
                }
            });

            // getString throws if any of the seven keys is missing, so saved data must contain all
            // of them; extra keys such as signUpType are ignored.
            if (!"".equals(savedGuestData)) {
                JSONObject obj = new JSONObject(savedGuestData);
                ((EditText)view.findViewById(R.id.ed_full_name)).setText(obj.getString(getString(R.string.full_name_field)));
                ((EditText)view.findViewById(R.id.ed_dob)).setText(obj.getString(getString(R.string.dob_suggest_field)));
                ((EditText)view.findViewById(R.id.ed_mobile_no)).setText(obj.getString(getString(R.string.mobile_num_field)));
                ((EditText)view.findViewById(R.id.ed_personal_email)).setText(obj.getString(getString(R.string.email_field)));
                ((EditText)view.findViewById(R.id.ed_user_name)).setText(obj.getString(getString(R.string.username_field)));
                ((EditText)view.findViewById(R.id.ed_password)).setText(obj.getString(getString(R.string.password_field)));
                ((EditText)view.findViewById(R.id.ed_confirm_password)).setText(obj.getString(getString(R.string.confirm_password_field)));
            }

            ((EditText)view.findViewById(R.id.ed_full_name)).addTextChangedListener(this.formTextWatcher);
            ((EditText)view.findViewById(R.id.ed_dob)).addTextChangedListener(this.formTextWatcher);
            ((EditText)view.findViewById(R.id.ed_mobile_no)).addTextChangedListener(this.formTextWatcher);
            ((EditText)view.findViewById(R.id.ed_personal_email)).addTextChangedListener(this.formTextWatcher);
            ((EditText)view.findViewById(R.id.ed_password)).addTextChangedListener(this.formTextWatcher);
            ((EditText)view.findViewById(R.id.ed_confirm_password)).addTextChangedListener(this.formTextWatcher);
            ((EditText)view.findViewById(R.id.ed_user_name)).addTextChangedListener(this.formTextWatcher);
            // Needed because the setText calls above ran before the watcher was attached.
            this.updateNextButton();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both params stay null, and onCreateView then skips parsing and builds
        // an empty form.
        Bundle args = this.getArguments();
        if (args != null) {
            this.pageParams = args.getString("PAGE1_PARAMS");
            this.guestParams = args.getString("GUEST_PARAMS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guest_registration, container, false);
        this.rootView = view;
        View parsedView = view;

        Button btnGuestBack = (Button)parsedView.findViewById(R.id.btn_guest_back);
        // Both buttons use one listener class: kind 0 is back, and kind 1 is next, which validates
        // first.
        btnGuestBack.setOnClickListener((View.OnClickListener)(new GuestButtonClickListener(0, this, view)));

        Button btnGuestNext = (Button)parsedView.findViewById(R.id.btn_guest_next);
        btnGuestNext.setOnClickListener((View.OnClickListener)(new GuestButtonClickListener(1, this, view)));

        View txtRegisterLogin = (TextView)parsedView.findViewById(R.id.txt_register_login);
        txtRegisterLogin.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Context context = GuestRegistrationFragment.this.requireContext();
                String positiveText = GuestRegistrationFragment.this.requireActivity().getString(R.string.positive_button);
                String negativeText = GuestRegistrationFragment.this.requireActivity().getString(R.string.negative_button);
                // Confirming starts LoginActivity; the field contents are not collected into
                // guestData first.
                DialogInterface.OnClickListener leaveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(GuestRegistrationFragment.this.requireContext(), LoginActivity.class);
                        intent.addFlags(335577088);
                        startActivity(intent);
                    }
                };
                // Cancelling only dismisses the dialog, using the shared stateless instance.
                DialogInterface.OnClickListener cancelListener = DismissDialogClickListener.INSTANCE;
                GlobalFunctionKt.showConfirmDialog(context, "Are you sure you want to leave this page?",
                        "All details entered will be lost.", positiveText, negativeText, leaveListener, cancelListener);
            }
        }));

        // These views are looked up in the hosting activity, not in the fragment layout, so the
        // activity must contain both ids or the calls fail with a null pointer.
        RelativeLayout rltBackParent = (RelativeLayout)this.requireActivity().findViewById(R.id.rlt_back_parent);
        rltBackParent.setVisibility(View.GONE);

        View viewRegistrationHeader = this.requireActivity().findViewById(R.id.view_registration_header);
        viewRegistrationHeader.setVisibility(View.GONE);

        // Malformed page params are only logged, and signUpType then stays empty.
        if (this.pageParams != null) {
            try {
                JSONObject signUpObj = new JSONObject(this.pageParams);
                this.signUpType = signUpObj.optString("signUpType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A JSONException here is caught and logged, and the view is still returned. If parsing
        // guestParams fails, initViews never runs, so the eye, DOB and watcher wiring is skipped.
        // If initViews throws one unchecked, it is caught here too, because sneakyThrow rethrows
        // the same object.
        if (this.guestParams != null) {
            try {
                JSONObject guestObj = new JSONObject(this.guestParams);
                this.savedGuestData = guestObj.optString("guestViewData");
                this.initViews(view);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.initViews(view);
        }

        return view;
    }

    /**
     * Built when the fragment is constructed, so it exists before initViews attaches it to all seven of
     * the fields. Only afterTextChanged reacts.
     */
    public final TextWatcher formTextWatcher = (TextWatcher)(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit in any of the seven fields re-runs the full check, so clearing a field
            // disables Next again.
            updateNextButton();
        }
    });

    @Override
    public void onDestroy() {
        // Adds nothing beyond the base class behaviour.
        super.onDestroy();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The return type lets call sites write throw sneakyThrow(...) so the compiler sees the
        // path end; the method itself never returns. The cast is erased at runtime, so the
        // original exception propagates as is, checked or not.
        throw (T) thrown;
    }
}
