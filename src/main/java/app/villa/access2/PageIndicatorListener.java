/*
 * Keeps a page counter in step with a ViewPager2. On every page selection it writes the one-based
 * position and the fragment's slider item count into the txt_page_number view inside the given
 * page view.
 */
package app.villa.access2;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.villa.access.fragment.InventoryAcknowledgementFragment;

public final class PageIndicatorListener extends ViewPager2.OnPageChangeCallback {
   public final InventoryAcknowledgementFragment fragment;
   public final View pageView;

   public PageIndicatorListener(InventoryAcknowledgementFragment fragment, View pageView) {
      this.fragment = fragment;
      this.pageView = pageView;
   }

   @Override
   public void onPageSelected(int position) {
      TextView pageNumber = (TextView)this.pageView.findViewById(R.id.txt_page_number);
      // The position is zero-based, so selecting the third of five items shows 3/5.
      pageNumber.setText(new StringBuilder().append(position + 1).append('/').append(this.fragment.sliderItems.size()).toString());
   }
}
