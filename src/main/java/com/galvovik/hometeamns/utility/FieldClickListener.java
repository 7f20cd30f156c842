/*
 * Handles clicks on a field's verify link and error icon. The target is held as Object and cast
 * only on click, so kind 0 needs the CustomTextField itself and kind 1 its EditText.
 */
package com.galvovik.hometeamns.utility;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.view.View;
import android.widget.EditText;


/**
 * Kind 0 triggers the verify listener, kind 1 clears the text field.
 */
public final class FieldClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public FieldClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                CustomTextField customTextField = (CustomTextField) target;
                // Once markVerified has set verified, clicks do nothing, so the verify listener
                // runs only while the field is unverified.
                if (!customTextField.verified) {
                    Function0<Unit> listener = customTextField.getVerifyListener();
                    if (listener != null) {
                        listener.invoke();
                    }
                }
                return;
            case 1:
                ((EditText) target).setText("");
                return;
            default:
                throw null;
        }
    }
}
