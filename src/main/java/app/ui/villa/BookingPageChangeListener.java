/*
 * Keeps the booking slider's page counter current. Each time a page is selected, it writes the
 * position over the fragment's slider item count into txt_page_number.
 */
package app.ui.villa;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.villa.fragment.VillaBookingFragment;

public final class BookingPageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final VillaBookingFragment fragment;
    public final View rootView;

    @Override
    public void onPageSelected(int i) {
        TextView textView = this.rootView.findViewById(R.id.txt_page_number);
        StringBuilder textBuilder = new StringBuilder();
        // ViewPager2 positions start at zero, so position 0 of 5 items reads "1/5".
        textBuilder.append(i + 1);
        textBuilder.append('/');
        textBuilder.append(this.fragment.getSliderItems().size());
        textView.setText(textBuilder.toString());
    }

    public BookingPageChangeListener(VillaBookingFragment villaBookingFragment, View view) {
        this.fragment = villaBookingFragment;
        this.rootView = view;
    }
}
