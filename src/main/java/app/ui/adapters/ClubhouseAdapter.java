/*
 * Shows a list of DefaultClubhouse entries as cards, each with a name and a radio icon, and
 * reports a tapped entry through onItemClickListener. onCreateViewHolder inflates item_card_user,
 * and each holder attaches its card click listener once. onBindViewHolder colors the name and the
 * radio every time a row is shown, so a recycled row never keeps another row's colors. The list is
 * read by position at both bind and click time, so it has to stay in step with the notifications
 * sent to the RecyclerView.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.DefaultClubhouse;

import java.util.List;

import android.view.LayoutInflater;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ClubhouseAdapter extends RecyclerView.Adapter<ClubhouseAdapter.ClubhouseHolder> {
    public final List<DefaultClubhouse> clubhouses;
    public final Context context;
    /**
     * Read when a card is tapped, not when the holder is built, so it can be set or replaced after
     * the list is shown. While it is null, taps do nothing.
     */
    public Function1<? super DefaultClubhouse, Unit> onItemClickListener;

    /**
     * An inner (non-static) class, so its constructor can pass the enclosing adapter to the click
     * listener.
     */
    public final class ClubhouseHolder extends RecyclerView.ViewHolder {
        public final LinearLayout cardLayout;
        public final TextView nameText;
        public final View rootView;
        public final ImageView radioImage;

        public ClubhouseHolder(View view) {
            super(view);
            this.rootView = view;
            View findViewById = view.findViewById(R.id.txt_card_user);
            this.nameText = (TextView) findViewById;
            this.radioImage = view.findViewById(R.id.img_card_radio);
            this.cardLayout = view.findViewById(R.id.ln_card_user);
            // Attached once per holder rather than on every bind. The listener finds the row from
            // the holder's current position at tap time.
            this.cardLayout.setOnClickListener(new CardClickListener(this, ClubhouseAdapter.this));
        }

        final class CardClickListener implements View.OnClickListener {
            final ClubhouseAdapter adapter;
            final ClubhouseHolder holder;

            CardClickListener(ClubhouseHolder holder, ClubhouseAdapter adapter) {
                this.holder = holder;
                this.adapter = adapter;
            }

            @Override
            public final void onClick(View view) {
                Function1<? super DefaultClubhouse, Unit> listener = this.adapter.onItemClickListener;
                int position = this.holder.getBindingAdapterPosition();
                // NO_POSITION occurs while a row is being removed or is not yet laid out. A tap
                // then is dropped instead of indexing the list with -1.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.invoke(this.adapter.clubhouses.get(position));
                }
            }
        }
    }

    public ClubhouseAdapter(List<DefaultClubhouse> list, Context context) {
        this.clubhouses = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.clubhouses.size();
    }

    @Override
    public ClubhouseHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new ClubhouseHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_user, parent, false));
    }

    @Override
    public void onBindViewHolder(ClubhouseHolder holder, int i) {
        int color = this.context.getColor(R.color.colorPrimary);
        int color2 = this.context.getColor(R.color.colorSecondary);
        holder.nameText.setText(this.clubhouses.get(i).getName());
        // A default entry gets colorPrimary for both the name and the radio tint. Any other entry
        // gets colorSecondary text and a colorLightGrey radio. Both branches set both colors, so a
        // reused holder cannot keep the other state's tint.
        if (this.clubhouses.get(i).getDefault()) {
            holder.nameText.setTextColor(color);
            holder.radioImage.setColorFilter(this.context.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        } else {
            holder.nameText.setTextColor(color2);
            holder.radioImage.setColorFilter(this.context.getColor(R.color.colorLightGrey), PorterDuff.Mode.SRC_IN);
        }
    }
}
