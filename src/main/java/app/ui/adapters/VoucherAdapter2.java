/*
 * Renders voucher records as cards in a RecyclerView. The title is set as plain text, the
 * description goes through AppUtilsKt.setHtmlText, the price is shown only when present, and the
 * image is loaded via AppUtilsKt.loadImage with the held activity. A tap on a card goes to a
 * PromoClickListener built with this adapter and the bound position. That listener can reach the
 * public vouchers, activity and analytics fields.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtilsKt;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.VoucherData;

import java.util.List;

public final class VoucherAdapter2 extends RecyclerView.Adapter<VoucherAdapter2.VoucherHolder> {
    public final List<VoucherData> vouchers;
    public final Activity activity;
    /**
     * Only stored here and never read inside this class; it is public so that other classes can
     * reach it through the adapter.
     */
    public final FirebaseAnalytics analytics;


    public static final class VoucherHolder extends RecyclerView.ViewHolder{

        public final View itemView;
        public final CardView cardView;
        public final TextView titleText;
        public final TextView descText;
        public final TextView priceText;
        public final ImageView imageView;

        public VoucherHolder(View view){
            super(view);
            itemView = view;
            View findViewById = view.findViewById(R.id.card_fm_horizontal);
            cardView = (CardView) findViewById;
            titleText = view.findViewById(R.id.txt_title);
            descText = view.findViewById(R.id.txt_content);
            priceText = view.findViewById(R.id.txt_price);
            imageView = view.findViewById(R.id.img_promotion);
        }
    }

    @Override
    public VoucherHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout_voucher, viewGroup, false);
        return new VoucherHolder(inflate);
    }

    @Override
    public void onBindViewHolder(VoucherHolder holder, int i) {
        holder.titleText.setText(vouchers.get(i).getTitle());
        AppUtilsKt.setHtmlText(holder.descText, vouchers.get(i).getDesc());
        // A missing price comes as the text "null"
        holder.priceText.setVisibility("null".equals(vouchers.get(i).getPrice()) ? View.GONE : View.VISIBLE);
        // The price text is set even when the view is hidden; because visibility is set both ways
        // above, a recycled card shows its price again when the new item has one.
        holder.priceText.setText(vouchers.get(i).getPrice());
        AppUtilsKt.loadImage(holder.imageView, vouchers.get(i).getImageURL(), activity);
        // A new listener is made on each bind and captures the position being bound now.
        holder.cardView.setOnClickListener(new PromoClickListener(this, i));
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    public VoucherAdapter2(List<VoucherData> list, Activity activity, FirebaseAnalytics analytics) {
        this.vouchers = list;
        this.activity = activity;
        this.analytics = analytics;
    }
}
