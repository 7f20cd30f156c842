/*
 * Toggles visibility of either the password or the confirmation field, chosen by kind. It passes
 * the clicked toggle view, the field and its eye icon to togglePasswordVisibility.
 */
package app.registration.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;

public final class PasswordEyeClickListener implements View.OnClickListener {
    /**
     * 0 targets the password field and 1 the confirmation field; any other value throws on click.
     */
    public final int kind;
    /**
     * Form root used on every click to find the field and its icon; it is cast to View, so any
     * other type fails.
     */
    public final Object container;

    @Override
    public final void onClick(View view) {

        int index = this.kind;

        if (index != 0) {
            if (index == 1) {
                EditText confirmEditText = (EditText) ((View) this.container).findViewById(R.id.ed_confirm_password);

                ImageView confirmImageView = (ImageView) ((View) this.container).findViewById(R.id.img_confirm_password_eye);

                GlobalFunctionKt.togglePasswordVisibility(view, confirmEditText, confirmImageView);
            } else {
                throw null;
            }
        } else {
            EditText passwordEditText = (EditText) ((View) this.container).findViewById(R.id.ed_password);

            ImageView passwordImageView = (ImageView) ((View) this.container).findViewById(R.id.img_password_eye);

            GlobalFunctionKt.togglePasswordVisibility(view, passwordEditText, passwordImageView);
        }
    }

    public PasswordEyeClickListener(int kind, Object container) {
        this.kind = kind;
        this.container = container;
    }
}
