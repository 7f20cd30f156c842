/*
 * Opens the transaction history for one entry of a PointsHistoryAdapter's list, starting
 * TransactionHistoryActivity from that adapter's activity and passing the entry's month under the
 * extra key "date".
 */
package app.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.galvovik.hometeamns.view.profile.TransactionHistoryActivity;

public final class TransactionClickListener implements View.OnClickListener {
    public final PointsHistoryAdapter adapter;
    /**
     * Fixed when the listener is created, not looked up at tap time.
     */
    public final int position;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent = new Intent(this.adapter.activity, TransactionHistoryActivity.class);
        intent.putExtra("date", this.adapter.list.get(this.position).getMonth());
        this.adapter.activity.startActivity(intent);
    }

    public TransactionClickListener(PointsHistoryAdapter pointsHistoryAdapter, int i) {
        this.adapter = pointsHistoryAdapter;
        this.position = i;
    }
}
