/*
 * Updates the facilities image pager's counter. Each selected position is shown one-based over the
 * size of the fragment's imageUrls, so position 2 of 6 images reads "3/6".
 */
package app.ui.villa;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.galvovik.hometeamns.R;

public final class FaqPageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final VillaFacilitiesFragment fragment;
    public final View rootView;

    @Override
    public void onPageSelected(int i) {
        TextView textView = this.rootView.findViewById(R.id.txt_page_number);
        StringBuilder textBuilder = new StringBuilder();
        textBuilder.append(i + 1);
        textBuilder.append('/');
        textBuilder.append(this.fragment.imageUrls.size());
        textView.setText(textBuilder.toString());
    }

    public FaqPageChangeListener(VillaFacilitiesFragment villaFacilitiesFragment, View view) {
        this.fragment = villaFacilitiesFragment;
        this.rootView = view;
    }
}
