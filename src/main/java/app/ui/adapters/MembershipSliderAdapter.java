/*
 * Fills a slider of membership plans, one page per MembershipSlider, with a title, a description,
 * a price and a type button. onCreateViewHolder inflates membership_slider_layout into a
 * MembershipHolder. onBindViewHolder first chooses which price views to show and then sets the
 * texts. hidePricing is fixed for the adapter's life and takes precedence over each item's parent
 * value.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.MembershipSlider;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MembershipSliderAdapter extends RecyclerView.Adapter<MembershipSliderAdapter.MembershipHolder> {

    /**
     * When true, every page hides the price title, the price and the type button. The button is
     * never made visible again, which holds only because this flag cannot change.
     */
    public final boolean hidePricing;
    public final List<MembershipSlider> items;

    @Override
    public void onBindViewHolder(@NotNull MembershipHolder holder, int position) {
        // There are three cases: hidePricing hides all the price views, a "corporate" parent hides
        // only the price title and price, and any other item shows them. The last branch sets
        // VISIBLE because a recycled page may have shown a corporate item before.
        if (this.hidePricing) {
            holder.priceTitleText.setVisibility(View.GONE);
            holder.priceText.setVisibility(View.GONE);
            holder.yearButton.setVisibility(View.GONE);
        } else if ("corporate".equals(items.get(position).getParent())) {
            holder.priceTitleText.setVisibility(View.GONE);
            holder.priceText.setVisibility(View.GONE);
        } else {
            holder.priceTitleText.setVisibility(View.VISIBLE);
            holder.priceText.setVisibility(View.VISIBLE);
        }

        holder.titleText.setText(items.get(position).getTitle());
        holder.descText.setText(items.get(position).getDesc());
        // The char '$' joined to the formatted String gives text such as "$12.00" for a price of
        // 12, with two decimals in the default locale.
        holder.priceText.setText('$' + String.format("%.2f",new Object[]{items.get(position).getPrice()}));
        holder.yearButton.setText(items.get(position).getType());
    }

    @NotNull
    @Override
    public MembershipHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        return new MembershipHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.membership_slider_layout,
                parent, false));
    }

    public MembershipSliderAdapter(@NotNull Context context
            , @NotNull List<MembershipSlider> list, boolean hidePricing) {
        items = list;
        this.hidePricing = hidePricing;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class MembershipHolder extends RecyclerView.ViewHolder {

        @NotNull
        public final View rootView;
        @NotNull
        public final TextView titleText;
        @NotNull
        public final TextView descText;
        @NotNull
        public final TextView priceTitleText;
        @NotNull
        public final TextView priceText;
        @NotNull
        public final Button yearButton;



        /**
         * Looks up the five child views once. A cast throws ClassCastException if the view with
         * that id is of another type.
         */
        public MembershipHolder(@NotNull View view) {
            super(view);

            this.rootView = view;

            View findViewById = view.findViewById(R.id.txt_slider_title);
            this.titleText = (TextView) findViewById;
            findViewById = this.rootView.findViewById(R.id.txt_slider_desc);
            this.descText = (TextView) findViewById;
            findViewById = this.rootView.findViewById(R.id.txt_slider_price_title);
            this.priceTitleText = (TextView) findViewById;
            findViewById = this.rootView.findViewById(R.id.txt_slider_price);
            this.priceText = (TextView) findViewById;
            findViewById = this.rootView.findViewById(R.id.btn_year);
            this.yearButton = (Button) findViewById;
        }

    }
}
