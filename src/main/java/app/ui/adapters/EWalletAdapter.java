/*
 * Lists e-wallet vouchers as CardView rows, one per EWalletData, each with an image, a title, a
 * validity date and a coloured status badge. onCreateViewHolder inflates row_layout_e_wallet into
 * an EWalletHolder. onBindViewHolder resets that holder, fills it and styles it for the item at
 * the given position. Each bind also attaches a new EWalletClickListener that holds this adapter
 * and the position, and it opens the detail screen for available vouchers. The activity is shared
 * by the image loading and by that listener.
 */
package app.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtilsKt;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.EWalletData;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class EWalletAdapter extends RecyclerView.Adapter<EWalletAdapter.EWalletHolder> {

    /**
     * Both fields are kept exactly as they were passed in. EWalletClickListener reads them to look
     * up the clicked item and to start the next activity.
     */
    public final List<EWalletData> items;
    public final Activity activity;

    @Override
    public void onBindViewHolder(@NotNull EWalletHolder holder, final int position) {
        // Rows in this list never show the terms or apply controls, so both are hidden on every
        // bind, whatever a recycled view showed before.
        holder.tncLayout.setVisibility(View.GONE);
        holder.applyImage.setVisibility(View.GONE);

        holder.titleText.setText(items.get(position).getTitle());
        // Stays empty when parsing fails, and an empty value hides the date line below.
        String date = "";
        try {
            Date parsedDate = AppUtilsKt.parseDateSlash(items.get(position).getDate());
            date = AppUtilsKt.formatDateShortYear(parsedDate);
        } catch (Exception e) {
            // The Kotlin parser throws ParseException without declaring it; anything else is
            // rethrown.
            if (!(e instanceof ParseException)) throw e;
            e.printStackTrace();
        }
        // The other branch sets the view to VISIBLE explicitly, because a recycled row may have
        // been hidden for an earlier item that had no date.
        if (date.length() == 0) {
            holder.dateText.setVisibility(View.GONE);
        } else {
            holder.dateText.setVisibility(View.VISIBLE);
            holder.dateText.setText("Valid until " + date);
        }
        AppUtilsKt.loadImage(holder.image, items.get(position).getImage(), activity);

        // Each known status sets the badge text and a background colour. The background is the
        // text colour's RGB with a 1A alpha byte in #AARRGGBB form, which makes it a faint tint.
        // It also sets the alpha of the title, date and image: 0.5 dims Redeemed and Expired rows,
        // and 1 restores Available rows. The match is exact and case-sensitive, and Redeemed
        // differs from Expired only in colour.
        switch (items.get(position).getStatus()) {
            case "Redeemed":
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.statusCard.setVisibility(View.VISIBLE);
                holder.statusText.setText(items.get(position).getStatus());
                holder.statusCard.setCardBackgroundColor(Color.parseColor("#1ACBCBCB"));
                holder.statusText.setTextColor(Color.parseColor("#CBCBCB"));
                holder.titleText.setAlpha((float) 0.5);
                holder.dateText.setAlpha((float) 0.5);
                holder.image.setAlpha((float) 0.5);
                break;
            case "Available":
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.statusCard.setVisibility(View.VISIBLE);
                holder.statusText.setText(items.get(position).getStatus());
                holder.statusCard.setCardBackgroundColor(Color.parseColor("#1A09AB4E"));
                holder.statusText.setTextColor(Color.parseColor("#09AB4E"));
                holder.titleText.setAlpha(1);
                holder.dateText.setAlpha(1);
                holder.image.setAlpha(1);
                break;
            case "Expired":
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.statusCard.setVisibility(View.VISIBLE);
                holder.statusText.setText(items.get(position).getStatus());
                holder.statusCard.setCardBackgroundColor(Color.parseColor("#1AEB003F"));
                holder.statusText.setTextColor(Color.parseColor("#EB003F"));
                holder.titleText.setAlpha((float) 0.5);
                holder.dateText.setAlpha((float) 0.5);
                holder.image.setAlpha((float) 0.5);
                break;
        }


        // A new listener is made on each bind and carries the position as bound. It reads the item
        // from items only when the card is clicked.
        holder.cardView.setOnClickListener(new EWalletClickListener(this, position));
    }

    @NotNull
    @Override
    public EWalletHolder onCreateViewHolder(@NotNull final ViewGroup parent, int viewType) {
        return new EWalletHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_e_wallet, parent, false));
    }

    public EWalletAdapter(@NotNull List<EWalletData> list, @NotNull Activity activity) {
        items = list;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Static, so it holds no reference to the adapter. It looks up each child view once, so later
     * binds avoid repeated findViewById calls.
     */
    public static final class EWalletHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final CardView cardView;
        public final ImageView image;
        public final TextView titleText;
        public final TextView dateText;
        public final CardView statusCard;
        public final TextView statusText;
        public final RelativeLayout statusLayout;
        public final RelativeLayout tncLayout;
        public final ImageView applyImage;

        public EWalletHolder(@NotNull View view) {
            super(view);
            itemView = view;

            // Each cast throws ClassCastException if the layout's view with that id is of a
            // different type.
            View findViewById = view.findViewById(R.id.card_e_wallet);
            cardView = (CardView) findViewById;
            findViewById = view.findViewById(R.id.img_e_wallet);
            image = (ImageView) findViewById;
            findViewById = view.findViewById(R.id.txt_e_wallet_title);
            titleText = (TextView) findViewById;
            findViewById = view.findViewById(R.id.card_e_wallet_status);
            statusCard = (CardView) findViewById;
            findViewById = view.findViewById(R.id.txt_e_wallet_status);
            statusText = (TextView) findViewById;
            findViewById = view.findViewById(R.id.rlt_e_wallet_status);
            statusLayout = (RelativeLayout) findViewById;
            findViewById = view.findViewById(R.id.txt_e_wallet_date);
            dateText = (TextView) findViewById;
            findViewById = view.findViewById(R.id.rlt_voucher_tnc);
            tncLayout = (RelativeLayout) findViewById;
            findViewById = view.findViewById(R.id.img_apply_voucher);
            applyImage = (ImageView) findViewById;
        }
    }
}
