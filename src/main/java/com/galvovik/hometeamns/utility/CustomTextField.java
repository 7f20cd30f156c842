/*
 * Builds an input field whose look follows its focus, its validation result and its verification
 * state. The constructor copies the XML attributes into fields and then calls setEditTextStyle
 * once. That call wires the filter and the focus, text and click listeners, and those listeners
 * reread most fields each time they run, so setters called later change behaviour but not the
 * first styling. Each text change clears any verify error, can switch the text to upper case,
 * validates it by type and finally calls the listener. Three error containers are kept apart:
 * ln_error holds the field's own validation rows, ln_error2 holds messages from showError, and
 * ln_verify_error holds the message from showVerifyError. The valid flag holds whichever of these
 * paths ran last.
 */
package com.galvovik.hometeamns.utility;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;


import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovik.hometeamns.R;

import java.util.Locale;


/**
 * A labelled input field that inflates edit_text_layout into itself and styles it from the
 * R.styleable.CustomTextField attributes. editTextType picks the behaviour: 1 and 2 are password input with
 * an eye toggle, 3 is plain text, 4 is email, 5 is numeric, 6 is numeric centred in large text
 * with the otp backgrounds, and 7 shows an action icon that opens a date picker. Child views are
 * looked up by id on every call rather than cached, so every id used here must exist in the
 * layouts with the type it is cast to.
 */
public final class CustomTextField extends RelativeLayout {

    /**
     * When true, afterTextChanged rewrites the text in upper case using the English locale. It is
     * read on every change, so setAllUpperCase takes effect at the next edit.
     */
    public boolean allUpperCase;
    public Context context;
    /**
     * The allowed characters. If this is non-empty at construction, it installs both a
     * DigitsKeyListener and an InputFilter. The filter rereads the value through getDigits on
     * every edit, while the key listener keeps the value it was built with.
     */
    public String digits;
    /**
     * The same ed_field view that the other methods look up again by id; it is set once in the
     * constructor.
     */
    public EditText edText;
    /**
     * Called at the end of each handled text change, after valid has been updated. It is not
     * called on the pass that only switches the text to upper case.
     */
    public Function0<Unit> listener;
    /**
     * Selects the input style and the validation. It is 0 when the attribute is absent, which
     * matches no branch, so the layout's own input settings stay in place.
     */
    public Integer editTextType;
    public String title;
    /**
     * The hint attribute, shown only while the field has focus. When the field is unfocused and
     * empty, the hint is the title instead.
     */
    public String hint;
    /**
     * -1, the attribute default, means no length filter. It is read only while styling in the
     * constructor.
     */
    public Integer maxLength;
    /**
     * Applied to the EditText first, so that disabled can still force the field off afterwards.
     */
    public boolean enabled = true;
    /**
     * When true, text changes run the full validation for the type and the focus listener does no
     * restyling. When false, a text change only checks that the field is not empty.
     */
    public boolean validateField;
    public boolean disabled;
    /**
     * After inflation this is this view itself. Each method that touches child views checks it for
     * null and does nothing when it is null.
     */
    public View rootView;
    public LayoutInflater inflater;
    /**
     * The verdict of whichever path ran last: afterTextChanged, showError, showVerifyError,
     * showValid or setValid.
     */
    public boolean valid;
    /**
     * Shows the verify link at construction. On each edit it also decides whether a valid email or
     * mobile number shows the plain success look or waits for the verified state.
     */
    public boolean verifyField;
    /**
     * Set by markVerified or setVerified. It decides whether a valid email or mobile number shows
     * Verified, and it stops the verify link from calling verifyListener.
     */
    public boolean verified;
    /**
     * Invoked by the verify link, through FieldClickListener kind 0, only while verified is false.
     */
    public Function0<Unit> verifyListener;
    /**
     * Set by showVerifyError and cleared by the next text change that runs without validation.
     * That change drops focus and requests it again once.
     */
    public boolean needsRefocus;

    /**
     * The constructor inflates, reads the attributes and then styles, in that order, because
     * setEditTextStyle depends on the fields the attributes fill.
     */
    public CustomTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns the root it was given. rootView is therefore
        // this view, and the lookups below search its new children.
        rootView = (inflater != null)?inflater.inflate(R.layout.edit_text_layout, this,true):null;
        // The indexes passed to the getters below are positions in R.styleable.CustomTextField.
        // Reordering that array changes which attribute each line reads.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextField, 0, 0);
        Intrinsics.checkNotNullExpressionValue(typedArray, "context.obtainStyledAttr…xtField, defStyleAttr, 0)");
        // Defaults for missing attributes: type 0, no length limit (-1), enabled true, every other
        // flag false and every string null.
        editTextType = typedArray.getInt(1,0);
        hint = typedArray.getString(8);
        title = typedArray.getString(9);
        digits = typedArray.getString(0);
        maxLength = typedArray.getInt(7, -1);
        validateField = typedArray.getBoolean(5, false);
        allUpperCase = typedArray.getBoolean(2, false);
        disabled = typedArray.getBoolean(3, false);
        enabled = typedArray.getBoolean(4, true);
        verifyField = typedArray.getBoolean(6, false);
        // The array is recycled before any listener exists, so everything the listeners need has
        // already been copied into fields.
        typedArray.recycle();
        if(rootView != null){
            View findViewById = rootView.findViewById(R.id.ed_field);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.ed_field)");
            edText = (EditText) findViewById;
            // Styling and listeners are installed only when inflation produced a root. Otherwise
            // edText stays null and the field has no behaviour.
            setEditTextStyle(context);
        }
    }

    /**
     * Runs once, from the constructor. It looks up every child view, applies the static styling
     * taken from the fields, then installs the filters, the focus listener and the text watcher.
     * The listeners capture these looked-up views as locals, so they keep using the same instances
     * later.
     */
    private void setEditTextStyle(Context context) {
        if(rootView!=null) {
            View findViewById = rootView.findViewById(R.id.rlt_edit_text_parent);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.rlt_edit_text_parent)");
            RelativeLayout relativeLayout = (RelativeLayout) findViewById;

            View findViewById2 = rootView.findViewById(R.id.rlt_action);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.rlt_action)");
            RelativeLayout actionText = (RelativeLayout) findViewById2;

            View findViewById3 = rootView.findViewById(R.id.rlt_eye);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.rlt_eye)");
            RelativeLayout eyeLayout = (RelativeLayout) findViewById3;

            View findViewById4 = rootView.findViewById(R.id.ln_verify);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.ln_verify)");
            LinearLayout verifyLayout = (LinearLayout) findViewById4;

            View findViewById5 = rootView.findViewById(R.id.txt_edit_text_title);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.txt_edit_text_title)");
            TextView txtTitle = (TextView) findViewById5;

            View findViewById6 = rootView.findViewById(R.id.ed_field);
            Intrinsics.checkNotNullExpressionValue(findViewById6, "view.findViewById(R.id.ed_field)");
            EditText editText = (EditText) findViewById6;

            View findViewById7 = rootView.findViewById(R.id.img_calendar);
            Intrinsics.checkNotNullExpressionValue(findViewById7, "view.findViewById(R.id.img_calendar)");
            ImageView imgAction = (ImageView) findViewById7;

            View findViewById8 = rootView.findViewById(R.id.img_eye);
            Intrinsics.checkNotNullExpressionValue(findViewById8, "view.findViewById(R.id.img_eye)");
            ImageView imgEye = (ImageView) findViewById8;

            View findViewById9 = rootView.findViewById(R.id.img_validate);
            Intrinsics.checkNotNullExpressionValue(findViewById9, "view.findViewById(R.id.img_validate)");
            ImageView imgValidate = (ImageView) findViewById9;

            View findViewById10 = rootView.findViewById(R.id.img_verify_error);
            Intrinsics.checkNotNullExpressionValue(findViewById10, "view.findViewById(R.id.img_verify_error)");
            ImageView imgVerifyError = (ImageView) findViewById10;

            View findViewById11 = rootView.findViewById(R.id.ln_error);
            Intrinsics.checkNotNullExpressionValue(findViewById11, "view.findViewById(R.id.ln_error)");
            LinearLayout errorLayout = (LinearLayout) findViewById11;

            View findViewById12 = rootView.findViewById(R.id.view_space);
            Intrinsics.checkNotNullExpressionValue(findViewById12, "view.findViewById(R.id.view_space)");
            View viewSpace = (View) findViewById12;

            View findViewById13 = rootView.findViewById(R.id.txt_verify);
            Intrinsics.checkNotNullExpressionValue(findViewById13, "view.findViewById(R.id.txt_verify)");
            TextView txtVerify = (TextView) findViewById13;

            View findViewById14 = rootView.findViewById(R.id.img_verified);
            Intrinsics.checkNotNullExpressionValue(findViewById14, "view.findViewById(R.id.img_verified)");
            ImageView imgVerified = (ImageView) findViewById14;


            // With no title the label is removed from the layout. With a title it is kept
            // INVISIBLE, so it still takes its space and appearing on focus does not move the
            // input.
            if (title == null || title.length() == 0) {
                txtTitle.setVisibility(View.GONE);
            } else {
                txtTitle.setVisibility(View.INVISIBLE);
            }

            if (verifyField) {
                verifyLayout.setVisibility(View.VISIBLE);
                // The listener is given this view rather than the callback, so it reads verified
                // and verifyListener at click time and picks up setVerifyListener calls made after
                // construction.
                verifyLayout.setOnClickListener(new FieldClickListener(0, CustomTextField.this));
            } else {
                verifyLayout.setVisibility(View.GONE);
            }

            txtTitle.setText(title);
            // The title doubles as the first hint, and the hint attribute replaces it only while
            // the field is focused.
            editText.setHint(title);
            // Tapping the verify error icon clears the text. The text change that follows hides
            // this icon and the verify error row again.
            imgVerifyError.setOnClickListener(new FieldClickListener(1, editText));
            editText.setEnabled(enabled);

            // Checked after enabled, so a disabled field stays off whatever enabled says. It also
            // gets the disabled background and grey text.
            if (disabled) {
                editText.setEnabled(false);
                editText.setTextColor(Color.parseColor("#898989"));
                relativeLayout.setBackgroundResource(R.drawable.edit_text_disable);
                // The label is shown only if the field already holds text at this point. An empty
                // disabled field keeps showing its title as the hint.
                if (editText.getText().length() > 0) {
                    if (title != null && title.length() != 0) {
                        txtTitle.setVisibility(View.VISIBLE);
                        txtTitle.setTextColor(Color.parseColor("#898989"));
                    }
                }
            }

            // The key listener limits what a keyboard can type. The InputFilter added further down
            // also checks pasted or programmatically inserted text.
            if (!(digits == null || digits.length() == 0))
                editText.setKeyListener(DigitsKeyListener.getInstance(digits));

            // Password types show the eye layout. Wherever view_space is set later, it is hidden
            // while this eye layout is visible.
            if (editTextType == 1 || editTextType == 2) {
                editText.setInputType(129);
                editText.setTypeface(getResources().getFont(R.font.helvetica_neue_medium), Typeface.NORMAL);
                eyeLayout.setVisibility(View.VISIBLE);
                eyeLayout.setTag(1);
                eyeLayout.setOnClickListener(new ActionClickListener(0, editText, imgEye));
            } else if (editTextType == 3) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setTypeface(getResources().getFont(R.font.helvetica_neue_medium), Typeface.NORMAL);
            } else if (editTextType == 4) {
                // The email variation only changes the keyboard offered. Actual checking of the
                // address happens in afterTextChanged when validateField is set.
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                editText.setTypeface(getResources().getFont(R.font.helvetica_neue_medium), Typeface.NORMAL);
            } else if (editTextType == 5) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setTypeface(getResources().getFont(R.font.helvetica_neue_medium), Typeface.NORMAL);
            } else if (editTextType == 6) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setTypeface(getResources().getFont(R.font.helvetica_neue_medium), Typeface.NORMAL);
                // Type 6 also switches to the otp backgrounds in the focus listener, and its
                // padding is removed.
                editText.setTextSize(24.0f);
                editText.setGravity(17);
                editText.setPadding(0, 0, 0, 0);
            } else if (editTextType == 7) {
                //Set Space Visible
                viewSpace.setVisibility(View.VISIBLE);
                imgAction.setVisibility(View.VISIBLE);
                // The whole rlt_action layout is the click target, not only the icon. The click
                // opens the date picker for this EditText through ActionClickListener kind 1.
                actionText.setOnClickListener(new ActionClickListener(1, editText, context));
            }

            if (!(digits == null || digits.length() == 0)) {
                // Rejects any input containing a character outside the allowed digits
                InputFilter filter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            // Reads the digits live through getDigits, so setDigits changes which
                            // characters are accepted in later edits.
                            if (!StringsKt.contains(getDigits(), source.charAt(i), false)) {
                                return "";
                            }
                        }
                        return null;
                    }
                };

                // setFilters replaces any filters from the layout, so the character filter and the
                // length filter must share one array. For example, maxLength 8 adds
                // LengthFilter(8) after the character check.
                if (maxLength == null || maxLength == -1) {
                    editText.setFilters(new InputFilter[]{filter});
                } else {
                    int intValue = maxLength;
                    editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(intValue)});
                }
            } else if (!(maxLength == null || maxLength == -1)) {
                int intValue = maxLength;
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(intValue)});
            }

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View view, boolean hasFocus) {
                    // With validation on, afterTextChanged owns the background and label colours,
                    // so focus changes do nothing.
                    if (!validateField) {
                        if (hasFocus) {
                            // When focused, type 6 gets the otp focus background and every other
                            // type the normal one. The label appears in the highlight colour if
                            // there is a title.
                            if (getEditTextType() != null && getEditTextType() == 6)
                                relativeLayout.setBackgroundResource(R.drawable.edit_text_otp_focus);
                            else
                                relativeLayout.setBackgroundResource(R.drawable.edit_text_focus);
                            if (!(getTitle() == null || getTitle().length() == 0)) {
                                txtTitle.setTextColor(Color.parseColor("#F4694C"));
                                txtTitle.setVisibility(View.VISIBLE);
                            }
                            editText.setHintTextColor(Color.parseColor("#282828"));
                            // While focused, the hint becomes the hint attribute, or empty if none
                            // was given, because the label above already shows the title.
                            if (hint != null) {
                                editText.setHint(hint);
                            } else {
                                editText.setHint("");
                            }
                        } else {
                            txtTitle.setTextColor(Color.parseColor("#5E5E5E"));
                            editText.setHintTextColor(Color.parseColor("#898989"));
                            // When unfocused with text, the field keeps the active background and
                            // its label. When unfocused and empty, it goes back to the inactive
                            // look with the title as the hint.
                            if (editText.getText().length() != 0) {
                                if (getEditTextType() != null && getEditTextType() == 6)
                                    relativeLayout.setBackgroundResource(R.drawable.edit_text_otp_active);
                                else
                                    relativeLayout.setBackgroundResource(R.drawable.edit_text_active);
                            } else {
                                if (!(getTitle() == null || getTitle().length() == 0))
                                    txtTitle.setVisibility(View.INVISIBLE);
                                relativeLayout.setBackgroundResource(R.drawable.edit_text_inactive);
                                editText.setHint(getTitle());
                            }
                        }
                    }
                }
            });
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence str, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence str, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    View view = rootView;
                    if(view!=null) {
                        View view1 = view.findViewById(R.id.img_verify_error);
                        Intrinsics.checkNotNullExpressionValue(view1, "view.findViewById(R.id.img_verify_error)");
                        ImageView imageView = (ImageView) view1;

                        View view2 = view.findViewById(R.id.view_space);
                        Intrinsics.checkNotNullExpressionValue(view2, "view.findViewById(R.id.view_space)");
                        View view3 = (View) view2;

                        View view4 = view.findViewById(R.id.ln_verify_error);
                        Intrinsics.checkNotNullExpressionValue(view4, "view.findViewById(R.id.ln_verify_error)");
                        LinearLayout linearLayout = (LinearLayout) view4;

                        View view5 = view.findViewById(R.id.rlt_eye);
                        Intrinsics.checkNotNullExpressionValue(view5, "view.findViewById(R.id.rlt_eye)");
                        View rltEye = (RelativeLayout) view5;

                        // Any edit removes the row and icon that showVerifyError placed, so that
                        // message shows only until the text changes.
                        linearLayout.setVisibility(View.GONE);
                        linearLayout.removeAllViews();
                        imageView.setVisibility(View.GONE);

                        // view_space is kept opposite to the eye layout: hidden while the eye is
                        // visible and shown otherwise.
                        if (rltEye.getVisibility() == VISIBLE)
                            view3.setVisibility(View.GONE);
                        else
                            view3.setVisibility(View.VISIBLE);
                    }
                    String string = String.valueOf(editable);
                    // setText below fires this watcher again with text that is already upper case.
                    // That second pass skips this branch and runs validation and the listener,
                    // while the early return stops the first pass from repeating them. For
                    // example, typing a becomes A and is validated once, as A.
                    if (allUpperCase) {
                        Locale locale = Locale.ENGLISH;
                        Intrinsics.checkNotNullExpressionValue(locale, "Locale.ENGLISH");
                        String upperCase = string.toUpperCase(locale);
                        Intrinsics.checkNotNullExpressionValue(upperCase, "(this as java.lang.String).toUpperCase(locale)");
                        if (!Intrinsics.areEqual(string, upperCase)) {
                            Locale locale1 = Locale.ENGLISH;
                            Intrinsics.checkNotNullExpressionValue(locale1, "Locale.ENGLISH");
                            String upperCase1 = string.toUpperCase(locale1);
                            Intrinsics.checkNotNullExpressionValue(upperCase1, "(this as java.lang.String).toUpperCase(locale)");
                            editText.setText(upperCase1);
                            // Moves the cursor to the end of the replaced text so typing continues
                            // after the last character.
                            editText.setSelection(upperCase1.length());
                            return;
                        }
                    }
                    // The validation rows are rebuilt from scratch and valid starts false on every
                    // change, so only a branch whose checks pass sets it true. Types other than 1,
                    // 4 and 5 match no branch and leave valid false with no rows.
                    if (validateField) {
                        // The label stays visible throughout validation, since an error clears the
                        // hint.
                        if (!(getTitle() == null || getTitle().length() == 0))
                            txtTitle.setVisibility(View.VISIBLE);
                        Integer editTextType = getEditTextType();
                        RelativeLayout rltEditText = relativeLayout;
                        ImageView imgVal = imgValidate;
                        LinearLayout errorLl = errorLayout;
                        TextView txtVer = txtVerify;
                        ImageView imgVer = imgVerified;
                        errorLl.removeAllViews();
                        valid = false;
                        Context context;
                        View view6;
                        // A null type, or any type other than 1, goes to the email and mobile
                        // checks. Type 1 alone reaches the password rules in the else branch.
                        if (editTextType == null || editTextType != 1) {
                            if (editTextType != null && editTextType == 4) {
                                // The whole text must match the platform's EMAIL_ADDRESS pattern,
                                // so an empty field also fails and gets the error row.
                                boolean isValid = Patterns.EMAIL_ADDRESS.matcher(editText.getText()).matches();
                                if (!isValid) {
                                    context = CustomTextField.this.context;
                                    // Each error is a newly inflated row_layout_error added to
                                    // ln_error. ln_error was emptied at the start of this pass, so
                                    // rows do not pile up across edits.
                                    view6 = LayoutInflater.from(context).inflate(R.layout.row_layout_error, null, false);
                                    Intrinsics.checkNotNullExpressionValue(view6, "layoutInflater.inflate(\n…, false\n                )");
                                    View findViewById2 = view6.findViewById(R.id.txt_validate_error);
                                    Intrinsics.checkNotNullExpressionValue(findViewById2, "layout.txt_validate_error");
                                    TextView errorTv = (TextView) findViewById2;
                                    errorTv.setText("Invalid email address.");
                                    errorLl.addView(view6);
                                    isValid = false;
                                }
                                valid = isValid;
                                boolean showVerified = false;
                                // On success the look depends on verification. A verify-enabled
                                // field that is already verified shows Verified. One not yet
                                // verified gets the neutral active background and no tick. A field
                                // without verification gets the validate background and the tick.
                                if (isValid) {
                                    if (verifyField) {
                                        txtVer.setTextColor(Color.parseColor("#275799"));
                                        if (verified) {
                                            showVerified = true;
                                        } else {
                                            editText.setHintTextColor(Color.parseColor("#898989"));
                                            rltEditText.setBackgroundResource(R.drawable.edit_text_active);
                                            errorLl.setVisibility(View.GONE);
                                            imgVal.setVisibility(View.GONE);
                                        }
                                    } else {
                                        rltEditText.setBackgroundResource(R.drawable.edit_text_validate);
                                        errorLl.setVisibility(View.GONE);
                                        imgVal.setVisibility(View.VISIBLE);
                                        txtVer.setTextColor(Color.parseColor("#D0D0D0"));
                                    }
                                } else {
                                    rltEditText.setBackgroundResource(R.drawable.edit_text_error);
                                    errorLl.setVisibility(View.VISIBLE);
                                    imgVal.setVisibility(View.GONE);
                                    editText.setHint("");
                                    txtVer.setTextColor(Color.parseColor("#D0D0D0"));
                                }
                                // Applied after the other styling, so the Verified text and icon
                                // win. Any other outcome resets the link text to Verify and hides
                                // the verified icon.
                                if (showVerified) {
                                    rltEditText.setBackgroundResource(R.drawable.edit_text_validate);
                                    errorLl.setVisibility(View.GONE);
                                    imgVal.setVisibility(View.GONE);
                                    txtVer.setText("Verified");
                                    imgVer.setVisibility(View.VISIBLE);
                                } else {
                                    txtVer.setText("Verify");
                                    imgVer.setVisibility(View.GONE);
                                }
                            } else if (editTextType != null && editTextType == 5) {
                                boolean isValid = true;
                                // A mobile number needs exactly 8 characters, so 7 or 9 characters
                                // both produce this row.
                                if (editText.getText().length() != 8) {
                                    context = CustomTextField.this.context;
                                    view6 = LayoutInflater.from(context).inflate(R.layout.row_layout_error, null, false);
                                    Intrinsics.checkNotNullExpressionValue(view6, "layoutInflater.inflate(\n…, false\n                )");
                                    View findViewById2 = view6.findViewById(R.id.txt_validate_error);
                                    Intrinsics.checkNotNullExpressionValue(findViewById2, "layout.txt_validate_error");
                                    TextView errorTv = (TextView) findViewById2;
                                    errorTv.setText("Please enter at least 8 characters.");
                                    errorLl.addView(view6);
                                    isValid = false;
                                } else {
                                    // The number must start with 8 or 9
                                    int err = 0;
                                    // err counts the digits that the first character differs from.
                                    // For 91234567 it differs only from 8, so err is 1 and the
                                    // number passes. For 71234567 it differs from both, so err is
                                    // 2 and the starting-digit error is added.
                                    if (!Intrinsics.areEqual(editText.getText().subSequence(0, 1).toString(), "8"))
                                        err++;
                                    if (!Intrinsics.areEqual(editText.getText().subSequence(0, 1).toString(), "9"))
                                        err++;
                                    if (err >= 2) {
                                        context = CustomTextField.this.context;
                                        view6 = LayoutInflater.from(context).inflate(R.layout.row_layout_error, null, false);
                                        Intrinsics.checkNotNullExpressionValue(view6, "layoutInflater.inflate(\n…lse\n                    )");
                                        View findViewById2 = view6.findViewById(R.id.txt_validate_error);
                                        Intrinsics.checkNotNullExpressionValue(findViewById2, "layout.txt_validate_error");
                                        TextView errorTv = (TextView) findViewById2;
                                        errorTv.setText("Please enter Mobile Number starting with 8/9.");
                                        errorLl.addView(view6);
                                        isValid = false;
                                    }
                                }

                                valid = isValid;
                                boolean showVerified = false;
                                // The outcome styling from here on is the same as in the email
                                // branch.
                                if (isValid) {
                                    if (verifyField) {
                                        txtVer.setTextColor(Color.parseColor("#275799"));
                                        if (verified) {
                                            showVerified = true;
                                        } else {
                                            editText.setHintTextColor(Color.parseColor("#898989"));
                                            rltEditText.setBackgroundResource(R.drawable.edit_text_active);
                                            errorLl.setVisibility(View.GONE);
                                            imgVal.setVisibility(View.GONE);
                                        }
                                    } else {
                                        rltEditText.setBackgroundResource(R.drawable.edit_text_validate);
                                        errorLl.setVisibility(View.GONE);
                                        imgVal.setVisibility(View.VISIBLE);
                                        txtVer.setTextColor(Color.parseColor("#D0D0D0"));
                                    }
                                } else {
                                    rltEditText.setBackgroundResource(R.drawable.edit_text_error);
                                    errorLl.setVisibility(View.VISIBLE);
                                    imgVal.setVisibility(View.GONE);
                                    editText.setHint("");
                                    txtVer.setTextColor(Color.parseColor("#D0D0D0"));
                                }
                                if (showVerified) {
                                    rltEditText.setBackgroundResource(R.drawable.edit_text_validate);
                                    errorLl.setVisibility(View.GONE);
                                    imgVal.setVisibility(View.GONE);
                                    txtVer.setText("Verified");
                                    imgVer.setVisibility(View.VISIBLE);
                                } else {
                                    txtVer.setText("Verify");
                                    imgVer.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // Each unmet rule adds its own row, so several can show at once. For
                            // example, abc gets the length, uppercase, number and special rows,
                            // four in all.
                            boolean isValid = true;
                            if (editText.getText().length() < 8) {
                                context = CustomTextField.this.context;
                                view6 = LayoutInflater.from(context).inflate(R.layout.row_layout_error, null, false);
                                Intrinsics.checkNotNullExpressionValue(view6, "layoutInflater.inflate(\n…, false\n                )");
                                View findViewById2 = view6.findViewById(R.id.txt_validate_error);
                                Intrinsics.checkNotNullExpressionValue(findViewById2, "layout.txt_validate_error");
                                TextView errorTv = (TextView) findViewById2;
                                errorTv.setText("Must be at least 8 characters long");
                                errorLl.addView(view6);
                                isValid = false;
                            }
                            String text = editText.getText().toString();
                            int length = text.length();
                            boolean checkUppercase = false;
                            boolean checkNumeric = false;
                            boolean checkSpecial = false;
                            boolean checkLowercase = false;
                            // One pass records whether each character class appears at least once.
                            // Character.isUpperCase and isLowerCase follow Unicode, so accented
                            // letters count too.
                            for (int i = 0; i < length; i++) {
                                char c = text.charAt(i);
                                if (Character.isUpperCase(c))
                                    checkUppercase = true;

                                if (Character.isDigit(c))
                                    checkNumeric = true;

                                // A character is special only if it appears in this literal set,
                                // so a symbol such as ~ satisfies none of the four checks.
                                if (StringsKt.contains("$&;+,:;=?@#|\\'<>.^*()%_!-", c, false))
                                    checkSpecial = true;

                                if (Character.isLowerCase(c))
                                    checkLowercase = true;
                            }

                            if (!checkUppercase) {
                                context = CustomTextField.this.context;
                                view6 = LayoutInflater.from(context).inflate(R.layout.row_layout_error, null, false);
                                Intrinsics.checkNotNullExpressionValue(view6, "layoutInflater.inflate(\n…, false\n                )");
                                View findViewById2 = view6.findViewById(R.id.txt_validate_error);
                                Intrinsics.checkNotNullExpressionValue(findViewById2, "layout.txt_validate_error");
                                TextView errorTv = (TextView) findViewById2;
                                errorTv.setText("Include at least 1 uppercase letter");
                                errorLl.addView(view6);
                                isValid = false;
                            }

                            if (!checkNumeric) {
                                context = CustomTextField.this.context;
                                view6 = LayoutInflater.from(context).inflate(R.layout.row_layout_error, null, false);
                                Intrinsics.checkNotNullExpressionValue(view6, "layoutInflater.inflate(\n…, false\n                )");
                                View findViewById2 = view6.findViewById(R.id.txt_validate_error);
                                Intrinsics.checkNotNullExpressionValue(findViewById2, "layout.txt_validate_error");
                                TextView errorTv = (TextView) findViewById2;
                                errorTv.setText("Include at least one number");
                                errorLl.addView(view6);
                                isValid = false;
                            }

                            if (!checkSpecial) {
                                context = CustomTextField.this.context;
                                view6 = LayoutInflater.from(context).inflate(R.layout.row_layout_error, null, false);
                                Intrinsics.checkNotNullExpressionValue(view6, "layoutInflater.inflate(\n…, false\n                )");
                                View findViewById2 = view6.findViewById(R.id.txt_validate_error);
                                Intrinsics.checkNotNullExpressionValue(findViewById2, "layout.txt_validate_error");
                                TextView errorTv = (TextView) findViewById2;
                                errorTv.setText("Include at least 1 special character ($&;+,:;=?@#|\\'<>.^*()%_!-)");
                                errorLl.addView(view6);
                                isValid = false;
                            }

                            if (!checkLowercase) {
                                context = CustomTextField.this.context;
                                view6 = LayoutInflater.from(context).inflate(R.layout.row_layout_error, null, false);
                                Intrinsics.checkNotNullExpressionValue(view6, "layoutInflater.inflate(\n…, false\n                )");
                                View findViewById2 = view6.findViewById(R.id.txt_validate_error);
                                Intrinsics.checkNotNullExpressionValue(findViewById2, "layout.txt_validate_error");
                                TextView errorTv = (TextView) findViewById2;
                                errorTv.setText("Include at least 1 lowercase letter");
                                errorLl.addView(view6);
                                isValid = false;
                            }

                            // A space anywhere adds its own row even when every other rule passes.
                            // For example, Abcdef1! x gets only this row.
                            if (StringsKt.contains(editText.getText().toString(), " ", false)) {
                                context = CustomTextField.this.context;
                                view6 = LayoutInflater.from(context).inflate(R.layout.row_layout_error, null, false);
                                Intrinsics.checkNotNullExpressionValue(view6, "layoutInflater.inflate(\n…, false\n                )");
                                View findViewById2 = view6.findViewById(R.id.txt_validate_error);
                                Intrinsics.checkNotNullExpressionValue(findViewById2, "layout.txt_validate_error");
                                TextView errorTv = (TextView) findViewById2;
                                errorTv.setText("Password should not contain spacing");
                                errorLl.addView(view6);
                                isValid = false;
                            }

                            valid = isValid;
                            // On success the password shows the tick without any verify handling.
                            // On failure the hint is cleared so that only the rows remain.
                            if (isValid) {
                                rltEditText.setBackgroundResource(R.drawable.edit_text_validate);
                                errorLl.setVisibility(View.GONE);
                                imgVal.setVisibility(View.VISIBLE);
                            } else {
                                rltEditText.setBackgroundResource(R.drawable.edit_text_error);
                                errorLl.setVisibility(View.VISIBLE);
                                imgVal.setVisibility(View.GONE);
                                editText.setHint("");
                            }
                        }
                    }else {
                        // Only on this non-validating path, and only once after showVerifyError,
                        // focus is dropped and requested again so that the focus listener restyles
                        // the field.
                        if (needsRefocus) {
                            needsRefocus = false;
                            editText.clearFocus();
                            editText.requestFocus();
                        }
                        // Without validation, valid just means the field holds text: an empty
                        // string gives false and a gives true.
                        CustomTextField.this.setValid(String.valueOf(editable).length() > 0);
                    }
                    // A type 7 field gets the filled look whenever it has text, even without a
                    // focus change, so its label and active background show as soon as text is
                    // present.
                    if (getEditTextType() != null && getEditTextType() == 7) {
                        if (editText.getText().length() > 0) {
                            if (!(getTitle() == null || getTitle().length() == 0))
                                txtTitle.setVisibility(View.VISIBLE);
                            txtTitle.setTextColor(Color.parseColor("#5E5E5E"));
                            editText.setHintTextColor(Color.parseColor("#898989"));
                            relativeLayout.setBackgroundResource(R.drawable.edit_text_active);
                        }
                    }

                    // The listener runs last, after valid has been updated, so it sees this
                    // change's result.
                    Function0<Unit> listener = CustomTextField.this.getListener();
                    if (listener != null) {
                        listener.invoke();
                    }
                }
            });
        }
    }

    /**
     * Returns the field to its empty, unfocused look and clears both the validation rows in
     * ln_error and the messages from showError in ln_error2. It leaves the text, valid and any
     * verify error row unchanged.
     */
    public final void resetToInactive() {
        if(rootView!=null) {
            View findViewById = rootView.findViewById(R.id.rlt_edit_text_parent);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.rlt_edit_text_parent)");
            RelativeLayout relativeLayout = (RelativeLayout) findViewById;

            View findViewById2 = rootView.findViewById(R.id.ln_error);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.ln_error)");
            LinearLayout linearLayout = (LinearLayout) findViewById2;

            View findViewById3 = rootView.findViewById(R.id.ln_error2);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.ln_error2)");
            LinearLayout linearLayout1 = (LinearLayout) findViewById3;

            View findViewById4 = rootView.findViewById(R.id.txt_edit_text_title);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.txt_edit_text_title)");
            TextView txtTitle = (TextView) findViewById4;

            View findViewById5 = rootView.findViewById(R.id.ed_field);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.ed_field)");
            EditText editText = (EditText) findViewById5;

            View findViewById6 = rootView.findViewById(R.id.img_validate);
            Intrinsics.checkNotNullExpressionValue(findViewById6, "view.findViewById(R.id.img_validate)");
            ImageView imgValidate = (ImageView) findViewById6;

            txtTitle.setTextColor(Color.parseColor("#5E5E5E"));
            editText.setHintTextColor(Color.parseColor("#898989"));

            CharSequence charSequence = title;
            if (!(charSequence == null || charSequence.length() == 0))
                txtTitle.setVisibility(View.INVISIBLE);

            imgValidate.setVisibility(View.GONE);
            relativeLayout.setBackgroundResource(R.drawable.edit_text_inactive);
            editText.setHint(title);
            linearLayout.setVisibility(View.GONE);
            linearLayout.removeAllViews();
            linearLayout1.setVisibility(View.GONE);
            linearLayout1.removeAllViews();
        }

    }


    /**
     * Does the same reset as resetToInactive, except that only ln_error2, the rows added by
     * showError, is cleared. Validation rows in ln_error stay as they are.
     */
    public final void hideSecondaryError() {
        if(rootView!=null) {
            View findViewById = rootView.findViewById(R.id.rlt_edit_text_parent);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.rlt_edit_text_parent)");
            RelativeLayout relativeLayout = (RelativeLayout) findViewById;

            View findViewById2 = rootView.findViewById(R.id.ln_error2);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.ln_error2)");
            LinearLayout linearLayout1 = (LinearLayout) findViewById2;

            View findViewById3 = rootView.findViewById(R.id.txt_edit_text_title);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.txt_edit_text_title)");
            TextView txtTitle = (TextView) findViewById3;

            View findViewById4 = rootView.findViewById(R.id.ed_field);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.ed_field)");
            EditText editText = (EditText) findViewById4;

            View findViewById5 = rootView.findViewById(R.id.img_validate);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.img_validate)");
            ImageView imgValidate = (ImageView) findViewById5;

            txtTitle.setTextColor(Color.parseColor("#5E5E5E"));
            editText.setHintTextColor(Color.parseColor("#898989"));

            CharSequence charSequence = title;
            if (!(charSequence == null || charSequence.length() == 0))
                txtTitle.setVisibility(View.INVISIBLE);

            imgValidate.setVisibility(View.GONE);
            relativeLayout.setBackgroundResource(R.drawable.edit_text_inactive);
            editText.setHint(title);
            linearLayout1.setVisibility(View.GONE);
            linearLayout1.removeAllViews();
        }
    }

    public final EditText getEdText() {
        return edText;
    }

    public final String getTitle() {
        return title;
    }

    public final Function0<Unit> getListener() {
        return listener;
    }

    public final Function0<Unit> getVerifyListener() {
        return verifyListener;
    }

    /**
     * Replaces the single change callback; null stops the notifications.
     */
    public final void setListener(Function0<Unit> listener) {
        this.listener = listener;
    }

    public final void setVerifyListener(Function0<Unit> verifyListener) {
        this.verifyListener = verifyListener;
    }

    /**
     * Puts the field in its verified state: it sets verified, shows Verified with its icon, and
     * disables both the EditText and the verify link. Because verified stays true, a valid email
     * or mobile number keeps the Verified styling on any later edit.
     */
    @SuppressLint("SetTextI18n")
    public final void markVerified() {
        if(rootView!=null) {
            View findViewById = rootView.findViewById(R.id.rlt_edit_text_parent);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.rlt_edit_text_parent)");
            RelativeLayout relativeLayout = (RelativeLayout) findViewById;

            View findViewById2 = rootView.findViewById(R.id.ed_field);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.ed_field)");
            EditText editText = (EditText) findViewById2;

            View findViewById3 = rootView.findViewById(R.id.ln_error);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.ln_error)");
            LinearLayout linearLayout1 = (LinearLayout) findViewById3;

            View findViewById4 = rootView.findViewById(R.id.ln_verify);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.ln_verify)");
            LinearLayout linearLayout2 = (LinearLayout) findViewById4;

            View findViewById5 = rootView.findViewById(R.id.img_validate);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.img_validate)");
            ImageView imgValidate = (ImageView) findViewById5;

            View findViewById6 = rootView.findViewById(R.id.txt_verify);
            Intrinsics.checkNotNullExpressionValue(findViewById6, "view.findViewById(R.id.txt_verify)");
            TextView txtVerify = (TextView) findViewById6;

            View findViewById7 = rootView.findViewById(R.id.img_verified);
            Intrinsics.checkNotNullExpressionValue(findViewById7, "view.findViewById(R.id.img_verified)");
            ImageView imgVerified = (ImageView) findViewById7;

            verified = true;
            relativeLayout.setBackgroundResource(R.drawable.edit_text_validate);
            linearLayout1.setVisibility(View.GONE);
            imgValidate.setVisibility(View.GONE);
            txtVerify.setText("Verified");
            imgVerified.setVisibility(View.VISIBLE);
            editText.setEnabled(false);
            editText.clearFocus();
            linearLayout2.setEnabled(false);
        }
    }


    /**
     * Shows a verification failure passed in by the caller. It empties all three error containers,
     * then sets the error background, the clearing icon and one row in ln_verify_error. It marks
     * the field invalid and sets needsRefocus, and the next edit hides all of this again.
     */
    public final void showVerifyError(String error) {
        Intrinsics.checkNotNullParameter(error, "error");
        if(rootView!=null) {
            View findViewById = rootView.findViewById(R.id.rlt_edit_text_parent);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.rlt_edit_text_parent)");
            RelativeLayout relativeLayout = (RelativeLayout) findViewById;

            View findViewById2 = rootView.findViewById(R.id.ln_error);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.ln_error)");
            LinearLayout linearLayout1 = (LinearLayout) findViewById2;

            View findViewById3 = rootView.findViewById(R.id.ln_error2);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.ln_error2)");
            LinearLayout linearLayout2 = (LinearLayout) findViewById3;

            View findViewById4 = rootView.findViewById(R.id.ln_verify_error);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.ln_verify_error)");
            LinearLayout linearLayout3 = (LinearLayout) findViewById4;

            View findViewById5 = rootView.findViewById(R.id.txt_edit_text_title);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.txt_edit_text_title)");
            TextView txtTitle = (TextView) findViewById5;

            View findViewById6 = rootView.findViewById(R.id.ed_field);
            Intrinsics.checkNotNullExpressionValue(findViewById6, "view.findViewById(R.id.ed_field)");
            EditText editText = (EditText) findViewById6;

            View findViewById7 = rootView.findViewById(R.id.img_validate);
            Intrinsics.checkNotNullExpressionValue(findViewById7, "view.findViewById(R.id.img_validate)");
            ImageView imgValidate = (ImageView) findViewById7;

            View findViewById8 = rootView.findViewById(R.id.img_verify_error);
            Intrinsics.checkNotNullExpressionValue(findViewById8, "view.findViewById(R.id.img_verify_error)");
            ImageView imgVerifyError = (ImageView) findViewById8;

            View findViewById9 = rootView.findViewById(R.id.view_space);
            Intrinsics.checkNotNullExpressionValue(findViewById9, "view.findViewById(R.id.view_space)");
            View view = (View) findViewById9;

            View findViewById10 = rootView.findViewById(R.id.rlt_eye);
            Intrinsics.checkNotNullExpressionValue(findViewById10, "view.findViewById(R.id.rlt_eye)");
            RelativeLayout layout = (RelativeLayout) findViewById10;

            if (layout.getVisibility() == VISIBLE)
                view.setVisibility(View.GONE);
            else
                view.setVisibility(View.VISIBLE);

            txtTitle.setTextColor(Color.parseColor("#5E5E5E"));
            editText.setHintTextColor(Color.parseColor("#898989"));
            relativeLayout.setBackgroundResource(R.drawable.edit_text_error);
            imgVerifyError.setVisibility(View.VISIBLE);
            imgValidate.setVisibility(View.GONE);
            linearLayout1.removeAllViews();
            linearLayout1.setVisibility(View.GONE);
            linearLayout2.removeAllViews();
            linearLayout2.setVisibility(View.GONE);
            linearLayout3.removeAllViews();
            linearLayout3.setVisibility(View.VISIBLE);

            editText.setHint("");
            View errorLayout = LayoutInflater.from(this.context).inflate(R.layout.row_layout_error, null, false);
            Intrinsics.checkNotNullExpressionValue(errorLayout, "layoutInflater.inflate(\n…oup?, false\n            )");
            // This img_validate is the icon inside the newly inflated row, not the field's own
            // tick with the same id, because the lookup is on errorLayout.
            ImageView imageView = errorLayout.findViewById(R.id.img_validate);
            imageView.setImageResource(R.drawable.ic_verify_info);
            TextView errorTextView = errorLayout.findViewById(R.id.txt_validate_error);
            Intrinsics.checkNotNullExpressionValue(errorTextView, "layout.txt_validate_error");
            errorTextView.setText(error);
            // After the removeAllViews calls above, this row is the only verify error shown.
            linearLayout3.addView(errorLayout);
            valid = false;
            needsRefocus = true;
        }
    }

    /**
     * Shows one message from the caller in ln_error2, replacing any earlier one, and hides the
     * verify error row, leaving the validation rows in ln_error as they are. valid stays false
     * until the next text change or a call to showValid.
     */
    public final void showError(String error) {
        Intrinsics.checkNotNullParameter(error, "error");
        if(rootView!=null) {
            View findViewById = rootView.findViewById(R.id.rlt_edit_text_parent);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.rlt_edit_text_parent)");
            RelativeLayout relativeLayout = (RelativeLayout) findViewById;

            View findViewById2 = rootView.findViewById(R.id.ln_error2);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.ln_error2)");
            LinearLayout linearLayout1 = (LinearLayout) findViewById2;

            View findViewById3 = rootView.findViewById(R.id.ln_verify_error);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.ln_verify_error)");
            LinearLayout linearLayout2 = (LinearLayout) findViewById3;

            View findViewById4 = rootView.findViewById(R.id.txt_edit_text_title);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.txt_edit_text_title)");
            TextView txtTitle = (TextView) findViewById4;

            View findViewById5 = rootView.findViewById(R.id.ed_field);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.ed_field)");
            EditText editText = (EditText) findViewById5;

            View findViewById6 = rootView.findViewById(R.id.img_validate);
            Intrinsics.checkNotNullExpressionValue(findViewById6, "view.findViewById(R.id.img_validate)");
            ImageView imgValidate = (ImageView) findViewById6;

            txtTitle.setTextColor(Color.parseColor("#5E5E5E"));
            editText.setHintTextColor(Color.parseColor("#898989"));
            relativeLayout.setBackgroundResource(R.drawable.edit_text_error);
            imgValidate.setVisibility(View.GONE);
            linearLayout1.removeAllViews();
            linearLayout1.setVisibility(View.VISIBLE);
            linearLayout2.removeAllViews();
            linearLayout2.setVisibility(View.GONE);

            editText.setHint("");
            View errorLayout = LayoutInflater.from(this.context).inflate(R.layout.row_layout_error, null, false);
            Intrinsics.checkNotNullExpressionValue(errorLayout, "layoutInflater.inflate(\n…oup?, false\n            )");
            TextView errorTextView = errorLayout.findViewById(R.id.txt_validate_error);
            Intrinsics.checkNotNullExpressionValue(errorTextView, "layout.txt_validate_error");
            errorTextView.setText(error);
            linearLayout1.addView(errorLayout);
            valid = false;
        }
    }

    /**
     * Sets the success look from outside: the validate background and tick, all three error
     * containers hidden, and valid set to true.
     */
    public final void showValid() {
        if(rootView!=null) {
            View findViewById = rootView.findViewById(R.id.rlt_edit_text_parent);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.rlt_edit_text_parent)");
            RelativeLayout relativeLayout = (RelativeLayout) findViewById;

            View findViewById2 = rootView.findViewById(R.id.ln_error2);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.ln_error2)");
            LinearLayout linearLayout1 = (LinearLayout) findViewById2;

            View findViewById3 = rootView.findViewById(R.id.ln_verify_error);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.ln_verify_error)");
            LinearLayout linearLayout2 = (LinearLayout) findViewById3;

            View findViewById4 = rootView.findViewById(R.id.ln_error);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.ln_error)");
            LinearLayout linearLayout3 = (LinearLayout) findViewById4;

            View findViewById5 = rootView.findViewById(R.id.img_validate);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.img_validate)");
            ImageView imageView = (ImageView) findViewById5;

            View findViewById9 = rootView.findViewById(R.id.view_space);
            Intrinsics.checkNotNullExpressionValue(findViewById9, "view.findViewById(R.id.view_space)");
            View view = (View) findViewById9;

            View findViewById10 = rootView.findViewById(R.id.rlt_eye);
            Intrinsics.checkNotNullExpressionValue(findViewById10, "view.findViewById(R.id.rlt_eye)");
            RelativeLayout rltEye = (RelativeLayout) findViewById10;

            if (rltEye.getVisibility() == VISIBLE)
                view.setVisibility(View.GONE);
            else
                view.setVisibility(View.VISIBLE);

            relativeLayout.setBackgroundResource(R.drawable.edit_text_validate);
            linearLayout3.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            linearLayout2.removeAllViews();
            linearLayout2.setVisibility(View.GONE);
            linearLayout1.setVisibility(View.GONE);
            linearLayout1.removeAllViews();
            valid = true;
        }
    }

    public final Integer getEditTextType() {
        return editTextType;
    }

    /**
     * The label text is set only at construction, but the listeners read the title through
     * getTitle. A new title therefore affects the label visibility checks and the hint restored on
     * blur, but not the label's text.
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getDigits() {
        return digits;
    }

    /**
     * Only the InputFilter sees the new value, and only if it was installed because digits was
     * non-empty at construction.
     */
    public final void setDigits(String digits) {
        this.digits = digits;
    }

    public final Integer getMaxLength() {
        return maxLength;
    }

    /**
     * Only stores the value; no length filter is added or rebuilt.
     */
    public final void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Changes how a valid email or mobile number is styled on the next edit. It does not show or
     * hide the verify link, whose visibility was set at construction.
     */
    public final void setVerifyField(boolean verifyField) {
        this.verifyField = verifyField;
    }

    /**
     * Sets the flag without touching any view.
     */
    public final void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Takes effect at the next focus change and text change, since both listeners read the flag
     * each time.
     */
    public final void setValidateField(boolean validateField) {
        this.validateField = validateField;
    }

    /**
     * The input type, font and icons stay as they were set at construction. Only later validation
     * and focus styling follow the new type.
     */
    public final void setEditTextType(Integer editTextType) {
        this.editTextType = editTextType;
    }

    public final void setAllUpperCase(boolean allUpperCase) {
        this.allUpperCase = allUpperCase;
    }

    /**
     * Only the flag changes: verify clicks stop calling the listener at once, and the Verified
     * styling appears at the next valid email or mobile edit.
     */
    public final void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * Replaces only the reference; the listeners stay attached to the original ed_field view.
     */
    public final void setEdText(EditText editText) {
        edText = editText;
    }

}
