/*
 * Lists points history entries on cards that show the expiry, the points-expiring value and a
 * month link, and hands taps on the link row to TransactionClickListener with the bound position.
 * Each bind picks a style from the points-expiring text: the word "expired" in any letter case
 * gives one card background and text color, and every other value gives the other pair. Both
 * branches set both colors, so a recycled card never keeps the look of the item it showed before.
 */
package app.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.PointsHistory;

import java.util.List;


public final class PointsHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<PointsHistory> list;
    public final Activity activity;

    public PointsHistoryAdapter(List<PointsHistory> list, Activity activity) {
        super();
        this.list = list;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_points_history, parent, false);
        return new PointsHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PointsHistoryViewHolder holder = (PointsHistoryViewHolder) viewHolder;
        holder.expiryText.setText(list.get(position).getExpiry());
        holder.expiringText.setText(list.get(position).getPointsExpiring());
        // The month value is followed by " >", so a month of "June" is shown as "June >".
        holder.viewTransactionsText.setText(list.get(position).getMonth() + " >");
        // The constant is on the left, so a null points-expiring value compares as false and takes
        // the second style instead of throwing.
        if ("expired".equalsIgnoreCase(list.get(position).getPointsExpiring())) {
            holder.card.setCardBackgroundColor(Color.parseColor("#1ACECECE"));
            holder.expiringText.setTextColor(Color.parseColor("#848484"));
        } else {
            holder.card.setCardBackgroundColor(Color.parseColor("#1A28C76F"));
            holder.expiringText.setTextColor(Color.parseColor("#28C76F"));
        }
        // A new listener carries this adapter and the position at bind time.
        holder.viewTransactionsLayout.setOnClickListener(new TransactionClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the card, the three texts and the tappable transactions row looked up in the item
     * layout.
     */
    public static final class PointsHistoryViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView expiryText;
        public final TextView expiringText;
        public final TextView viewTransactionsText;
        public final RelativeLayout viewTransactionsLayout;
        public final CardView card;

        public PointsHistoryViewHolder(View view) {
            super(view);
            this.view = view;
            expiryText = (TextView) view.findViewById(R.id.txt_item_points_expiry);
            expiringText = (TextView) view.findViewById(R.id.txt_item_points_expiring);
            viewTransactionsText = (TextView) view.findViewById(R.id.txt_points_view_transactions);
            viewTransactionsLayout = (RelativeLayout) view.findViewById(R.id.rlt_points_view_transactions);
            card = (CardView) view.findViewById(R.id.card_points_expiring);
        }
    }
}
