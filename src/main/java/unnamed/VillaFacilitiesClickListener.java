/*
 * Click listener holding a VillaFacilitiesFragment and its root view. Kind 0 toggles the amenities
 * section between collapsed and expanded by flipping the tag on rlt_facilities_amenities_view,
 * changing the toggle text and redrawing the grid through setupAmenitiesGrid. Kind 1 opens a
 * VillaBookingFragment on top, passing the villa id plus the name and location read from the view.
 * Any other kind throws NullPointerException.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.villa.fragment.VillaBookingFragment;

import app.ui.villa.VillaFacilitiesFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import kotlin.jvm.internal.Intrinsics;

public final class VillaFacilitiesClickListener implements View.OnClickListener {

  public final int kind;
  public final Object target;
  /**
   * Root view of the fragment's layout, searched by id in both kinds; it is separate from the
   * clicked view passed to onClick.
   */
  public final Object view;

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        // The clicked view's tag picks the branch, but the tag written is on
        // rlt_facilities_amenities_view, so the two stay in step only when that row is the clicked
        // view.
        Intrinsics.checkNotNullExpressionValue(view, "it");
        // The amenities view tag holds 0 when collapsed and 1 when expanded
        int expanded = 1;
        // Tag 0 becomes 1 with view_less text and the grid drawn with 1. Any other tag, including
        // null, becomes 0 with view_all text and the grid drawn with 0.
        if (Intrinsics.areEqual(view.getTag(), 0)) {
          RelativeLayout relativeLayout = (RelativeLayout) ((View) this.view).findViewById(R.id.rlt_facilities_amenities_view);
          Intrinsics.checkNotNullExpressionValue(relativeLayout, "view.rlt_facilities_amenities_view");
          relativeLayout.setTag(1);
          TextView textView = ((View) this.view).findViewById(R.id.txt_facilities_amenities_view);
          Intrinsics.checkNotNullExpressionValue(textView, "view.txt_facilities_amenities_view");
          textView.setText(((VillaFacilitiesFragment) target).requireActivity().getString(R.string.view_less));
        } else {
          RelativeLayout relativeLayout2 = (RelativeLayout) ((View) this.view).findViewById(R.id.rlt_facilities_amenities_view);
          Intrinsics.checkNotNullExpressionValue(relativeLayout2, "view.rlt_facilities_amenities_view");
          relativeLayout2.setTag(0);
          TextView textView2 = ((View) this.view).findViewById(R.id.txt_facilities_amenities_view);
          Intrinsics.checkNotNullExpressionValue(textView2, "view.txt_facilities_amenities_view");
          textView2.setText(((VillaFacilitiesFragment) target).requireActivity().getString(R.string.view_all));
          expanded = 0;
        }
        ((VillaFacilitiesFragment) target).setupAmenitiesGrid((View) this.view, expanded);
        return;
      case 1:
        TextView textView3 = (TextView) ((View) this.view).findViewById(R.id.txt_facilities_title);
        Intrinsics.checkNotNullExpressionValue(textView3, "view.txt_facilities_title");
        String obj = textView3.getText().toString();
        TextView textView4 = (TextView) ((View) this.view).findViewById(R.id.txt_facilities_location);
        Intrinsics.checkNotNullExpressionValue(textView4, "view.txt_facilities_location");
        String obj2 = textView4.getText().toString();
        // villaId is passed to the bundle as text, so 12 becomes "12".
        String valueOf = String.valueOf(((VillaFacilitiesFragment) target).villaId);
        Intrinsics.checkNotNullParameter(valueOf, "villaId");
        Intrinsics.checkNotNullParameter(obj, "villaName");
        Intrinsics.checkNotNullParameter(obj2, "villaLocation");
        Fragment villaBookingFragment = new VillaBookingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("VILLA_ID_PARAM", valueOf);
        bundle.putString("VILLA_NAME_PARAM", obj);
        bundle.putString("VILLA_LOCATION_PARAM", obj2);
        villaBookingFragment.setArguments(bundle);
        FragmentActivity activity = ((VillaFacilitiesFragment) target).requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Entering slides in from the right; the last pair uses the platform slide animations when
        // the transaction is popped.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // add keeps the facilities fragment underneath, and addToBackStack(null) lets Back remove
        // the booking fragment and show it again.
        fragmentTransaction.add(R.id.fl_villa, villaBookingFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        return;
      default:
        throw null;
    }
  }

  /**
   * obj must be the VillaFacilitiesFragment and obj2 its root View, since both are cast in
   * onClick.
   */
  public VillaFacilitiesClickListener(int i, Object obj, Object obj2) {
    this.kind = i;
    this.target = obj;
    this.view = obj2;
  }
}
