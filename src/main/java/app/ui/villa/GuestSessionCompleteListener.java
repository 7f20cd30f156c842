/*
 * Second step of guest booking. When the token task succeeds, the token is stored in the
 * fragment's bookingNote. It is then posted with the villa id, both slash-formatted dates and
 * user_id "0" to the guest booking-session endpoint, and the reply goes to
 * GuestBookingSessionCallback. A failed task sends nothing and shows nothing.
 */
package app.ui.villa;

import com.galvovik.hometeamns.view.villa.fragment.VillaBookingFragment;
import com.galvovik.hometeamns.view.villa.fragment.GuestBookingSessionCallback;

import java.util.HashMap;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.network.ApiClient;
import app.util.AppUtilsKt;

public final class GuestSessionCompleteListener<TResult> implements OnCompleteListener<String> {
    public final GuestDialogClickListener clickListener;

    @Override
    public final void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
            this.clickListener.bookNowClickListener.fragment.bookingNote = ((String) task.getResult()).toString();
            VillaBookingFragment villaBookingFragment = this.clickListener.bookNowClickListener.fragment;
            String str = this.clickListener.startDate;
            String str2 = this.clickListener.endDate;
            ApiClient apiClient = new ApiClient(villaBookingFragment.getContext());
            HashMap hashMap = new HashMap<>();
            hashMap.put("villa_id", String.valueOf(villaBookingFragment.villaId));
            hashMap.put("start_date", str);
            hashMap.put("end_date", str2);
            // This path is reached only when isLoggedIn was false, and the user id is always the
            // fixed value "0".
            hashMap.put("user_id", "0");
            hashMap.put("deviceToken", villaBookingFragment.bookingNote);
            apiClient.post(null, "/villas/create_booking_session_forguest", false, hashMap, false, false, new GuestBookingSessionCallback(villaBookingFragment, str, str2));
        }
    }

    public GuestSessionCompleteListener(GuestDialogClickListener guestDialogClickListener) {
        this.clickListener = guestDialogClickListener;
    }
}
