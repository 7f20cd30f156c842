/*
 * A click handler for a row of page-number cards in FrontLineDetailsActivity. On a tap it walks
 * the page list once, colours the tapped card with selectedColor and every other card with
 * unselectedColor. For the tapped card it parses the page number from txt_page and loads that
 * page, using the search loader when viewType is search and the magazine loader otherwise. Kinds 0
 * and 1 run the same steps.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.frontline.FrontLineDetailsActivity;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PageCardClickListener implements View.OnClickListener {
    /**
     * Both 0 and 1 are valid and behave identically; any other value throws.
     */
    public final int kind;

    /**
     * Colours passed to setCardBackgroundColor: this one for the tapped card, unselectedColor for
     * all the others.
     */
    public final int selectedColor;

    public final int unselectedColor;

    public final Object activity;

    /**
     * List of page views, one per page card; selectedView is the member of this list that was
     * tapped.
     */
    public final Object pageList;

    public final Object selectedView;

    public PageCardClickListener(int kind, int selectedColor, int unselectedColor, Object activity, Object pageList, Object selectedView) {
        this.kind = kind;
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        this.activity = activity;
        this.pageList = pageList;
        this.selectedView = selectedView;
    }

    @Override
    public final void onClick(View it) {
        switch (this.kind) {
            case 0: {
                int selectedColor = this.selectedColor;
                int unselectedColor = this.unselectedColor;
                FrontLineDetailsActivity this_ = (FrontLineDetailsActivity) this.activity;
                List pageList = (List) this.pageList;
                View selectedLayout = (View) this.selectedView;

                int a = 0;
                int size = pageList.size();
                while (a < size) {
                    // Matched with equals against the stored view; if that view sits in the list
                    // twice, the page load fires once for each occurrence.
                    if (Intrinsics.areEqual(pageList.get(a), selectedLayout)) {
                        ((CardView) ((View) pageList.get(a)).findViewById(R.id.card_fm_page)).setCardBackgroundColor(selectedColor);
                        // Get the selected page number from the TextView
                        if (Intrinsics.areEqual(this_.viewType, "search")) {
                            // Example: tapping the card whose txt_page reads 3 while viewType is
                            // search calls getSearchMagazineArticlesPage(activity, 3). Non-numeric
                            // text throws NumberFormatException partway through the loop, so later
                            // cards keep their old colours.
                            FrontLineDetailsActivity.getSearchMagazineArticlesPage(this_, Integer.parseInt(((TextView) ((View) pageList.get(a)).findViewById(R.id.txt_page)).getText().toString()));
                        } else {
                            FrontLineDetailsActivity.getMagazineArticlesPage(this_, Integer.parseInt(((TextView) ((View) pageList.get(a)).findViewById(R.id.txt_page)).getText().toString()));
                        }

                    } else {
                        ((CardView) ((View) pageList.get(a)).findViewById(R.id.card_fm_page)).setCardBackgroundColor(unselectedColor);
                    }
                    a++;
                }
                return;
            }
            // Repeats kind 0 step for step, using its own copies of the captured values.
            case 1: {
                int selectedColor1 = this.selectedColor;
                int unselectedColor1 = this.unselectedColor;
                FrontLineDetailsActivity this_1 = (FrontLineDetailsActivity) this.activity;
                List pageList1 = (List) this.pageList;
                View selectedLayout1 = (View) this.selectedView;

                int a1 = 0;
                int size1 = pageList1.size();
                while (a1 < size1) {
                    if (Intrinsics.areEqual(pageList1.get(a1), selectedLayout1)) {
                        ((CardView) ((View) pageList1.get(a1)).findViewById(R.id.card_fm_page)).setCardBackgroundColor(selectedColor1);
                        // Get the selected page number from the TextView
                        if (Intrinsics.areEqual(this_1.viewType, "search")) {
                            FrontLineDetailsActivity.getSearchMagazineArticlesPage(this_1, Integer.parseInt(((TextView) ((View) pageList1.get(a1)).findViewById(R.id.txt_page)).getText().toString()));
                        } else {
                            FrontLineDetailsActivity.getMagazineArticlesPage(this_1, Integer.parseInt(((TextView) ((View) pageList1.get(a1)).findViewById(R.id.txt_page)).getText().toString()));
                        }

                    } else {
                        ((CardView) ((View) pageList1.get(a1)).findViewById(R.id.card_fm_page)).setCardBackgroundColor(unselectedColor1);
                    }
                    a1++;
                }
                return;
            }
            default: {
                // Unknown kinds throw NullPointerException.
                throw null;
            }
        }
    }
}
