/*
 * Lists clubhouse offerings by title and passes a tapped row's offering to an optional callback.
 * Each OfferingViewHolder finds its title and container views once and attaches one click listener
 * in its constructor, so onBindViewHolder only has to set text. The listener looks up the position
 * when the tap happens rather than when the row was bound, so a recycled holder reports the item
 * it shows at tap time.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.ClubhouseOfferingData;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ClubhouseOfferingAdapter extends RecyclerView.Adapter {

    /**
     * Kotlin callback set by the owner; while it is null, taps do nothing.
     */
    public Function1<? super ClubhouseOfferingData, Unit> onItemClick;
    public final List<ClubhouseOfferingData> offerings;

    public final class OfferingViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final LinearLayout container;
        public final TextView titleText;

        public OfferingViewHolder(View view) {
            super(view);
            this.rootView = view;
            View findViewById = view.findViewById(R.id.txt_clubhouse_offering);
            this.titleText = (TextView) findViewById;
            this.container = view.findViewById(R.id.ln_item_clubhouse_offering);
            // Report the clicked offering to the listener, if one is set
            this.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Read into a local once so the null check and the call see the same callback;
                    // a position of NO_POSITION (-1), as while the holder is unbound or its item
                    // is being removed, is skipped instead of indexing the list with -1.
                    Function1<? super ClubhouseOfferingData, Unit> listener = onItemClick;
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.invoke(offerings.get(position));
                    }
                }
            });
        }
    }

    public ClubhouseOfferingAdapter(List<ClubhouseOfferingData> list, Activity activity) {
        this.offerings = list;
    }

    @Override
    public OfferingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_clubhouse_offering, viewGroup, false);
        return new OfferingViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        OfferingViewHolder offeringViewHolder = (OfferingViewHolder) viewHolder;
        offeringViewHolder.titleText.setText(this.offerings.get(i).getTitle());
    }

    @Override
    public int getItemCount() {
        return this.offerings.size();
    }
}
