/*
 * Shows facility entries as title and description pairs, using the item_reschedule_booking_detail
 * row layout and filling its two text views from each entry's title and desc.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.FacilitiesCPData;

import java.util.List;

public final class FacilitiesAdapter extends RecyclerView.Adapter<FacilitiesAdapter.FacilitiesViewHolder> {

    /**
     * Entries are read by position on each bind; the number of rows always equals this list's
     * size.
     */
    public final List<FacilitiesCPData> facilities;

    public FacilitiesAdapter(List<FacilitiesCPData> facilities, Activity activity) {
        super();
        this.facilities = facilities;
    }

    public static final class FacilitiesViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final TextView titleText;
        public final TextView descText;

        public FacilitiesViewHolder(View view) {
            super(view);
            this.view = view;
            titleText = view.findViewById(R.id.txt_title_detail);
            descText = view.findViewById(R.id.txt_content_detail);
        }
    }

    @Override
    public FacilitiesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FacilitiesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reschedule_booking_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(FacilitiesViewHolder holder, int position) {

        // Both text views are set on every bind, so a reused row never keeps text from an earlier
        // entry.
        holder.titleText.setText(facilities.get(position).getTitle());

        holder.descText.setText(facilities.get(position).getDesc());
    }

    @Override
    public int getItemCount() {
        return facilities.size();
    }
}
