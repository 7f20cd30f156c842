/*
 * Click handler for one category tab in the villa access fragment. It highlights the tab view
 * given at construction and resets every other view in the fragment's categoryViews list to the
 * unselected colors and normal style. It then reads the clicked view's tag to fill the gym content
 * text view with HTML: tag 0 shows gymDescription, tag 1 shows gymTerms, and any other tag leaves
 * the content unchanged.
 */
package app.villa.access2;

import android.view.View;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.villa.access.fragment.VillaAccessFragment;

import java.util.Objects;

import app.util.AppUtilsKt;

public final class TabSelectClickListener implements View.OnClickListener {
   public final VillaAccessFragment fragment;
   public final View selectedView;
   public final int selectedColor;
   public final int unselectedBackgroundColor;
   public final int unselectedTextColor;

   public TabSelectClickListener(VillaAccessFragment fragment, View selectedView, int selectedColor, int unselectedBackgroundColor, int unselectedTextColor) {
      this.fragment = fragment;
      this.selectedView = selectedView;
      this.selectedColor = selectedColor;
      this.unselectedBackgroundColor = unselectedBackgroundColor;
      this.unselectedTextColor = unselectedTextColor;
   }

   @Override
   public final void onClick(View view) {
      // The selected tab uses one color for both its indicator background and its label text, and
      // style 1 (bold) for the label.
      this.selectedView.findViewById(R.id.view_option).setBackgroundColor(this.selectedColor);
      ((TextView)this.selectedView.findViewById(R.id.txt_option)).setTextColor(this.selectedColor);
      ((TextView)this.selectedView.findViewById(R.id.txt_option)).setTypeface(this.fragment.getResources().getFont(R.font.helvetica_neue_medium), 1);
      int count = this.fragment.categoryViews.size();

      for(int i = 0; i < count; ++i) {
         // Objects.equals skips the selected view, so each other category view gets the unselected
         // background, the unselected text color and style 0 (normal).
         if (!Objects.equals((View)this.fragment.categoryViews.get(i), this.selectedView)) {
            ((View)this.fragment.categoryViews.get(i)).findViewById(R.id.view_option).setBackgroundColor(this.unselectedBackgroundColor);
            ((TextView)((View)this.fragment.categoryViews.get(i)).findViewById(R.id.txt_option)).setTextColor(this.unselectedTextColor);
            ((TextView)((View)this.fragment.categoryViews.get(i)).findViewById(R.id.txt_option)).setTypeface(this.fragment.getResources().getFont(R.font.helvetica_neue_medium), 0);
         }
      }

      VillaAccessFragment fragment = this.fragment;
      // The content is chosen by the tag of the clicked view, not of selectedView. A missing tag
      // throws NullPointerException and a non-numeric tag throws NumberFormatException.
      int tag = Integer.parseInt(view.getTag().toString());
      TextView content;
      String text;
      if (tag != 0) {
         if (tag != 1) {
            // A tag other than 0 or 1 returns here, after the highlight has already been applied.
            return;
         }

         // If the fragment's view or the text view is null, nothing is shown and no error is raised.
         View root = fragment.getView();
         if (root == null) {
            return;
         }

         content = (TextView)root.findViewById(R.id.txt_gym_content);
         if (content == null) {
            return;
         }

         text = fragment.gymTerms;
      } else {
         View root = fragment.getView();
         if (root == null) {
            return;
         }

         content = (TextView)root.findViewById(R.id.txt_gym_content);
         if (content == null) {
            return;
         }

         text = fragment.gymDescription;
      }

      AppUtilsKt.setHtmlText(content, text);
   }
}
