/*
 * Routes clicks on the profile editing screen by action: 0 and 1 toggle masking of the membership
 * ID and NRIC fields through the activity's static togglePasswordVisibility, passing the clicked
 * view with the matching field and eye icon, and 2 checks the postal code before asking the
 * activity to look up the address. Views come from the activity's findCachedViewById, and each
 * checkNotNullExpressionValue throws at once if a view is absent.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.profile.EditProfileActivity;

import kotlin.jvm.internal.Intrinsics;

public final class EditProfileClickListener2 implements View.OnClickListener {
    public final int action;
    public final Object activity;

    public EditProfileClickListener2(int action, Object activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        // The nested tests handle 2 and 1 first and 0 in the outer else; any other value reaches
        // throw null.
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    throw null;
                } else if (((EditText) ((EditProfileActivity) this.activity).findCachedViewById(R.id.ed_postal_code)).length() != 6) {
                    TextView textView = (TextView) ((EditProfileActivity) this.activity).findCachedViewById(R.id.txt_error_postal_code);
                    Intrinsics.checkNotNullExpressionValue(textView, "txt_error_postal_code");
                    textView.setVisibility(View.VISIBLE);
                } else {
                    TextView textView2 = (TextView) ((EditProfileActivity) this.activity).findCachedViewById(R.id.txt_error_postal_code);
                    Intrinsics.checkNotNullExpressionValue(textView2, "txt_error_postal_code");
                    // The error is hidden with GONE before the lookup, so a message left from an
                    // earlier short entry disappears.
                    textView2.setVisibility(View.GONE);
                    ((EditProfileActivity) this.activity).getAddressApi("get", "");
                }
            } else {
                // Action 1 pairs the NRIC field with its eye icon; action 0 below does the same
                // for the membership ID.
                EditProfileActivity editProfileActivity = (EditProfileActivity) this.activity;
                Intrinsics.checkNotNullExpressionValue(view, "it");
                EditText editText = (EditText) ((EditProfileActivity) this.activity).findCachedViewById(R.id.ed_nric);
                Intrinsics.checkNotNullExpressionValue(editText, "ed_nric");
                ImageView imageView = (ImageView) ((EditProfileActivity) this.activity).findCachedViewById(R.id.img_nric_eye);
                Intrinsics.checkNotNullExpressionValue(imageView, "img_nric_eye");
                EditProfileActivity.togglePasswordVisibility(editProfileActivity, view, editText, imageView);
            }
        } else {
            EditProfileActivity editProfileActivity2 = (EditProfileActivity) this.activity;
            Intrinsics.checkNotNullExpressionValue(view, "it");
            EditText editText2 = (EditText) ((EditProfileActivity) this.activity).findCachedViewById(R.id.ed_membership_id);
            Intrinsics.checkNotNullExpressionValue(editText2, "ed_membership_id");
            ImageView imageView2 = (ImageView) ((EditProfileActivity) this.activity).findCachedViewById(R.id.img_membership_id_eye);
            Intrinsics.checkNotNullExpressionValue(imageView2, "img_membership_id_eye");
            EditProfileActivity.togglePasswordVisibility(editProfileActivity2, view, editText2, imageView2);
        }
    }
}
