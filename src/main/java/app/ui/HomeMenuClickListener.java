/*
 * Routes a tap on a signed-in home screen category tile by its id. Id 1 opens DMCardActivity, 2
 * opens the booking list with type "booking", 3 opens promotions and deals, and 4 opens
 * facilities. Any other id does nothing, and no session check is made.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.facilities.FacilitiesActivity;
import com.galvovik.hometeamns.view.facilities.MyBookingActivity;
import com.galvovik.hometeamns.view.profile.DMCardActivity;
import com.galvovik.hometeamns.view.promotion.PromotionDealsActivity;

public final class HomeMenuClickListener implements View.OnClickListener {

    public final HomeActivity activity;
    /**
     * Position in getCategoryItems(), read at click time; the id is taken from the item there.
     */
    public final int itemIndex;

    public HomeMenuClickListener(HomeActivity homeActivity, int i) {
        this.activity = homeActivity;
        this.itemIndex = i;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        int id = this.activity.getCategoryItems().get(this.itemIndex).getId();
        if (id == 1) {
            intent = new Intent(this.activity, DMCardActivity.class);
        } else if (id == 2) {
            intent = new Intent(this.activity, MyBookingActivity.class);
            intent.putExtra("type", "booking");
        } else if (id == 3) {
            intent = new Intent(this.activity, PromotionDealsActivity.class);
        } else if (id != 4) {
            return;
        } else {
            intent = new Intent(this.activity, FacilitiesActivity.class);
        }
        this.activity.startActivity(intent);
    }
}
