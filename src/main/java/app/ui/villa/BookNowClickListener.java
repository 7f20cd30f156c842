/*
 * Handles the villa booking button tap by checking the guest count, reading the chosen start and
 * end dates from the date views' tags, and then branching on login state. A logged-in user goes
 * straight to the fragment's booking session with both dates. Anyone else gets a non-cancelable
 * confirm dialog. Its positive button opens the login screen, and its negative button passes the
 * dialog and the two formatted dates to GuestDialogClickListener, which carries on the guest
 * booking path.
 */
package app.ui.villa;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.utility.GlobalFunctionKt;
import com.galvovik.hometeamns.view.login.LoginActivity;
import com.galvovik.hometeamns.view.villa.fragment.VillaBookingFragment;

import app.storage.SharedPrefManager;
import app.util.AppUtilsKt;
import android.graphics.drawable.ColorDrawable;
import androidx.appcompat.app.AlertDialog;

public final class BookNowClickListener implements View.OnClickListener {
    /**
     * fragment supplies the guest counts, the limit and the booking methods; rootView is the
     * inflated booking layout that every lookup here searches.
     */
    public final VillaBookingFragment fragment;
    public final View rootView;

    @Override
    public final void onClick(View view) {
        // Making the spacer focusable in touch mode lets it hold focus, so clearing it here and
        // requesting it below pulls focus away from any field being edited.
        RelativeLayout relativeLayout = this.rootView.findViewById(R.id.rlt_space);
        relativeLayout.setFocusableInTouchMode(true);
        ((RelativeLayout) this.rootView.findViewById(R.id.rlt_space)).clearFocus();
        // The zero-guest check runs only when the villa has a nonzero limit; with maxGuests 0 the
        // booking continues with any count. Example: maxGuests 4, guests 0 and children 0 show the
        // toast and stop here.
        if (this.fragment.maxGuests != 0) {
            if (this.fragment.guestCount + this.fragment.childrenCount == 0) {
                ((RelativeLayout) this.rootView.findViewById(R.id.rlt_space)).requestFocus();
                Context requireContext = this.fragment.requireContext();
                GlobalFunctionKt.showShortToast(requireContext, "Guests number cannot be 0");
                return;
            }
        }
        // Dates come from the views' tags, not their text: each tag's string is parsed as an ISO
        // date and reformatted with slashes, so a null tag throws on toString.
        TextView textView = this.rootView.findViewById(R.id.txt_facilities_start_date);
        Object tag = textView.getTag();
        String replace = AppUtilsKt.formatDateSlash(AppUtilsKt.parseIsoDate(tag.toString()));
        TextView textView2 = this.rootView.findViewById(R.id.txt_facilities_end_date);
        Object tag2 = textView2.getTag();
        String replace2 = AppUtilsKt.formatDateSlash(AppUtilsKt.parseIsoDate(tag2.toString()));
        if (SharedPrefManager.Companion.getInstance(this.fragment.requireContext()).isLoggedIn()) {
            this.fragment.createBookingSession(this.rootView, replace, replace2);
            return;
        }
        // Not logged in: offer to log in or to continue the booking as a guest
        Context requireContext2 = this.fragment.requireContext();
        String str3 = "Continue as guest?";
        String str4 = "Log in as Lakeside Club member or Affiliate to enjoy special rates for booking our villas.";
        String str5 = "Login Now";
        String str6 = "Continue as Guest";
        View inflate = LayoutInflater.from(requireContext2).inflate(R.layout.dialog_confirm4, null);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext2);
        builder.setView(inflate);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
            // is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        // The dialog is shown before its buttons are fetched through dialog.findViewById, because
        // that lookup finds the inflated content only once show() has created the dialog.
        dialog.show();
        TextView textView3 = inflate.findViewById(R.id.txt_confirm4_title);
        textView3.setText(str3);
        TextView textView4 = inflate.findViewById(R.id.txt_confirm4_message);
        String str7 = "mDialogView.txt_confirm4_message";
        textView4.setText(str4);
        TextView textView5 = inflate.findViewById(R.id.btn_confirm4_positive);
        textView5.setText(str5);
        Button button = inflate.findViewById(R.id.btn_confirm4_negative);
        button.setText(str6);
        ((Button) dialog.findViewById(R.id.btn_confirm4_positive)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                // Dismisses the dialog, then starts LoginActivity from the hosting activity with
                // isFromVilla set to true.
                dialog.dismiss();
                Intent intent = new Intent(BookNowClickListener.this.fragment.requireContext(), LoginActivity.class);
                intent.putExtra("isFromVilla", true);
                BookNowClickListener.this.fragment.requireActivity().startActivity(intent);
            }
        });
        ((Button) dialog.findViewById(R.id.btn_confirm4_negative)).setOnClickListener(new GuestDialogClickListener(this, dialog, replace, replace2));
    }

    /**
     * Both references are kept for the listener's whole life and read on every tap.
     */
    public BookNowClickListener(VillaBookingFragment villaBookingFragment, View view) {
        this.fragment = villaBookingFragment;
        this.rootView = view;
    }
}
