/*
 * Toggles whether a secret field is shown, for three field pairs inside one root view: action 0
 * uses the NRIC field, 1 the password field and 2 the confirm password field, each with its eye
 * icon. Views are looked up with findViewById on the stored root at every click, and the clicked
 * view, field and icon go to GlobalFunctionKt.togglePasswordVisibility.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;

public final class PasswordVisibilityClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Root view holding all three field and icon pairs; cast to View at each click.
     */
    public final Object view;

    public PasswordVisibilityClickListener(int action, Object view) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void onClick(View view2) {
        int i = this.action;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    // Only 0, 1 and 2 are handled; other values throw a NullPointerException.
                    throw null;
                }
                // checkNotNullExpressionValue fails fast with the named expression if the clicked
                // view or a looked-up child is null.
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view2, "it");
                EditText editText = (EditText) ((View) this.view).findViewById(R.id.ed_confirm_password);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText, "view.ed_confirm_password");
                ImageView imageView = (ImageView) ((View) this.view).findViewById(R.id.img_confirm_password_eye);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageView, "view.img_confirm_password_eye");
                GlobalFunctionKt.togglePasswordVisibility(view2, editText, imageView);
                return;
            }
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view2, "it");
            EditText editText2 = (EditText) ((View) this.view).findViewById(R.id.ed_password);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText2, "view.ed_password");
            ImageView imageView2 = (ImageView) ((View) this.view).findViewById(R.id.img_password_eye);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageView2, "view.img_password_eye");
            GlobalFunctionKt.togglePasswordVisibility(view2, editText2, imageView2);
            return;
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view2, "it");
        EditText editText3 = (EditText) ((View) this.view).findViewById(R.id.ed_nric);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText3, "view.ed_nric");
        ImageView imageView3 = (ImageView) ((View) this.view).findViewById(R.id.img_nric_eye);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageView3, "view.img_nric_eye");
        GlobalFunctionKt.togglePasswordVisibility(view2, editText3, imageView3);
    }
}
