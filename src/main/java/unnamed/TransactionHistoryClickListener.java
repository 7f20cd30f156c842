/*
 * Handles taps on a TransactionHistoryActivity, with the branch chosen by the index given at
 * construction. Index 0 returns to HomeActivity, and index 1 leaves through the activity's exit
 * helper. Indices 2 to 4 pick the filter tab. Each repaints all three cards and labels and, only
 * when the filter changes, stores the new value in selectedFilter and calls
 * refreshTransactionList. Indices 5 and 6 open the date picker for the start and end date.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.view.HomeActivity;
import com.galvovik.hometeamns.view.profile.TransactionHistoryActivity;

import java.util.Objects;

public final class TransactionHistoryClickListener implements View.OnClickListener {
    public final int index;
    /**
     * Every branch casts this to TransactionHistoryActivity, so any other type fails with
     * ClassCastException on click.
     */
    public final Object target;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.index;
        if (i == 0) {
            // The intent is built with the activity as its context, so HomeActivity is started
            // from this screen's task.
            Intent intent = new Intent((TransactionHistoryActivity) this.target, HomeActivity.class);
            // new task, clear top and clear task
            intent.addFlags(335577088);
            ((TransactionHistoryActivity) this.target).startActivity(intent);
        } else if (i == 1) {
            ((TransactionHistoryActivity) this.target).getAppExitHelper().exit();
        } else if (i == 2) {
            ((CardView) ((TransactionHistoryActivity) this.target).findCachedViewById(R.id.card_all_history)).setCardBackgroundColor(Color.parseColor("#275799"));
            ((CardView) ((TransactionHistoryActivity) this.target).findCachedViewById(R.id.card_earned)).setCardBackgroundColor(Color.parseColor("#F0F0F0"));
            ((CardView) ((TransactionHistoryActivity) this.target).findCachedViewById(R.id.card_redeemed)).setCardBackgroundColor(Color.parseColor("#F0F0F0"));
            ((TextView) ((TransactionHistoryActivity) this.target).findCachedViewById(R.id.txt_all_history)).setTextColor(-1);
            ((TextView) ((TransactionHistoryActivity) this.target).findCachedViewById(R.id.txt_earned)).setTextColor(Color.parseColor("#9F9F9F"));
            ((TextView) ((TransactionHistoryActivity) this.target).findCachedViewById(R.id.txt_redeemed)).setTextColor(Color.parseColor("#9F9F9F"));
            // The chosen tab gets background #275799 and text color -1, and the other two get
            // #F0F0F0 and #9F9F9F. Tapping the tab that is already active only repaints it and
            // does not reload.
            if (!Objects.equals(((TransactionHistoryActivity) this.target).selectedFilter, "all_history")) {
                TransactionHistoryActivity transactionHistoryActivity = (TransactionHistoryActivity) this.target;
                transactionHistoryActivity.selectedFilter = "all_history";
                transactionHistoryActivity.refreshTransactionList();
            }
        } else if (i == 3) {
            ((CardView) ((TransactionHistoryActivity) this.target).findCachedViewById(R.id.card_all_history)).setCardBackgroundColor(Color.parseColor("#F0F0F0"));
            ((CardView) ((TransactionHistoryActivity) this.target).findCachedViewById(R.id.card_earned)).setCardBackgroundColor(Color.parseColor("#275799"));
            ((CardView) ((TransactionHistoryActivity) this.target).findCachedViewById(R.id.card_redeemed)).setCardBackgroundColor(Color.parseColor("#F0F0F0"));
            ((TextView) ((TransactionHistoryActivity) this.target).findCachedViewById(R.id.txt_all_history)).setTextColor(Color.parseColor("#9F9F9F"));
            ((TextView) ((TransactionHistoryActivity) this.target).findCachedViewById(R.id.txt_earned)).setTextColor(-1);
            ((TextView) ((TransactionHistoryActivity) this.target).findCachedViewById(R.id.txt_redeemed)).setTextColor(Color.parseColor("#9F9F9F"));
            // This follows the same rule as the all-history tab: the list reloads only when the
            // stored filter is not earned.
            if (!Objects.equals(((TransactionHistoryActivity) this.target).selectedFilter, "earned")) {
                TransactionHistoryActivity transactionHistoryActivity2 = (TransactionHistoryActivity) this.target;
                transactionHistoryActivity2.selectedFilter = "earned";
                transactionHistoryActivity2.refreshTransactionList();
            }
        } else if (i == 4) {
            ((CardView) ((TransactionHistoryActivity) this.target).findCachedViewById(R.id.card_all_history)).setCardBackgroundColor(Color.parseColor("#F0F0F0"));
            ((CardView) ((TransactionHistoryActivity) this.target).findCachedViewById(R.id.card_earned)).setCardBackgroundColor(Color.parseColor("#F0F0F0"));
            ((CardView) ((TransactionHistoryActivity) this.target).findCachedViewById(R.id.card_redeemed)).setCardBackgroundColor(Color.parseColor("#275799"));
            ((TextView) ((TransactionHistoryActivity) this.target).findCachedViewById(R.id.txt_all_history)).setTextColor(Color.parseColor("#9F9F9F"));
            ((TextView) ((TransactionHistoryActivity) this.target).findCachedViewById(R.id.txt_earned)).setTextColor(Color.parseColor("#9F9F9F"));
            ((TextView) ((TransactionHistoryActivity) this.target).findCachedViewById(R.id.txt_redeemed)).setTextColor(-1);
            // This follows the same rule again: the list reloads only when the stored filter is
            // not redeemed.
            if (!Objects.equals(((TransactionHistoryActivity) this.target).selectedFilter, "redeemed")) {
                TransactionHistoryActivity transactionHistoryActivity3 = (TransactionHistoryActivity) this.target;
                transactionHistoryActivity3.selectedFilter = "redeemed";
                transactionHistoryActivity3.refreshTransactionList();
            }
        } else if (i == 5) {
            ((TransactionHistoryActivity) this.target).showDatePicker("start");
        } else if (i == 6) {
            ((TransactionHistoryActivity) this.target).showDatePicker("end");
        } else {
            // Any index from 7 upward, or below 0, ends in a NullPointerException from throw null.
            throw null;
        }
    }

    public TransactionHistoryClickListener(int i, Object obj) {
        this.index = i;
        this.target = obj;
    }
}
