/*
 * Sends a click on one of a field's icons to a shared helper, and the kind decides which helper.
 * Both targets are held as Object and are only cast when a click arrives. Kind 0 therefore needs
 * an EditText and an ImageView, and kind 1 an EditText and a Context, or the click fails with a
 * ClassCastException.
 */
package com.galvovik.hometeamns.utility;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;


/**
 * Kind 0 toggles the password visibility, kind 1 opens the date picker.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object editText;
    public final Object extra;

    public ActionClickListener(int kind, Object editText, Object extra) {
        this.kind = kind;
        this.editText = editText;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullExpressionValue(view, "it");
                GlobalFunctionKt.togglePasswordVisibility(view, (EditText) editText, (ImageView) extra);
                return;
            case 1:
                // Every date field passes the same fixed key and a null last argument, whatever
                // field the picker serves.
                GlobalFunctionKt.showDatePicker((EditText) editText, (Context) extra, "guestDOB", null);
                return;
            default:
                throw null;
        }
    }
}
