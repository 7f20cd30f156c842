/*
 * Shows or hides one of three secret fields in the target view, each paired with its eye icon:
 * NRIC, password and confirm password for indices 0, 1 and 2. Each click looks up the field and
 * icon again and hands them, with the clicked view, to GlobalFunctionKt.togglePasswordVisibility.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;

public final class PasswordVisibilityListener implements View.OnClickListener {
    public final int index;
    /**
     * This must be a View whose tree contains the field and icon ids for the chosen index, because
     * findViewById searches only below it.
     */
    public final Object target;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.index;
        if (i == 0) {
            View view2 = (View) this.target;
            EditText editText = view2.findViewById(R.id.ed_nric);
            View view3 = (View) this.target;
            ImageView imageView = view3.findViewById(R.id.img_nric_eye);
            // The first argument is the clicked view, not the target, so the toggle receives the
            // tapped control as well as the field it affects.
            GlobalFunctionKt.togglePasswordVisibility(view, editText, imageView);
        } else if (i == 1) {
            View view4 = (View) this.target;
            EditText editText2 = view4.findViewById(R.id.ed_password);
            View view5 = (View) this.target;
            ImageView imageView2 = view5.findViewById(R.id.img_password_eye);
            GlobalFunctionKt.togglePasswordVisibility(view, editText2, imageView2);
        } else if (i == 2) {
            View view6 = (View) this.target;
            EditText editText3 = view6.findViewById(R.id.ed_confirm_password);
            View view7 = (View) this.target;
            ImageView imageView3 = view7.findViewById(R.id.img_confirm_password_eye);
            GlobalFunctionKt.togglePasswordVisibility(view, editText3, imageView3);
        } else {
            // Any index other than 0, 1 or 2 ends in a NullPointerException from throw null.
            throw null;
        }
    }

    public PasswordVisibilityListener(int i, Object obj) {
        this.index = i;
        this.target = obj;
    }
}
