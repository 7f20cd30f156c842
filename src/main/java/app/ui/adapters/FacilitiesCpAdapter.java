/*
 * Shows a list of FacilitiesCPData items, each as a title and a description text in an
 * item_facilities_cp row. The adapter keeps no state besides the list and has no click handling.
 * The list is read by position on each bind.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.FacilitiesCPData;

import java.util.List;


public final class FacilitiesCpAdapter extends RecyclerView.Adapter<FacilitiesCpAdapter.FacilitiesCpHolder> {
    /**
     * Stored as given, not copied. getItemCount uses its current size, so changes to it should be
     * followed by a notification to the RecyclerView.
     */
    public final List<FacilitiesCPData> facilities;

    public static final class FacilitiesCpHolder extends RecyclerView.ViewHolder {
        public final TextView descText;
        public final View rootView;
        public final TextView tileText;

        public FacilitiesCpHolder(View view) {
            super(view);
            this.rootView = view;
            View findViewById = view.findViewById(R.id.txt_item_facilitiesCP_tile);
            this.tileText = (TextView) findViewById;
            this.descText = view.findViewById(R.id.txt_item_facilitiesCP_desc);
        }
    }

    public FacilitiesCpAdapter(List<FacilitiesCPData> list) {
        this.facilities = list;
    }

    @Override
    public int getItemCount() {
        return this.facilities.size();
    }

    @Override
    public FacilitiesCpHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new FacilitiesCpHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_facilities_cp, parent, false));
    }

    @Override
    public void onBindViewHolder(FacilitiesCpHolder holder, int i) {
        // Both texts are set on each bind, so a reused holder never keeps the previous item's
        // title or description.
        holder.tileText.setText(this.facilities.get(i).getTitle());
        holder.descText.setText(this.facilities.get(i).getDesc());
    }
}
