/*
 * Shows directory entries grouped under headings. The outer list has one row per group, holding a
 * title and an inner vertical list. Binding a group makes a new directory adapter from that
 * group's entries and the shared activity, so the inner rows load their images with the same
 * activity.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.DirectoryGroupData;

import java.util.List;

public final class DirectoryGroupAdapter extends RecyclerView.Adapter<DirectoryGroupAdapter.DirectoryGroupViewHolder> {

    public final List<DirectoryGroupData> groups;
    public final Activity activity;

    public DirectoryGroupAdapter(List<DirectoryGroupData> groups, Activity activity) {
        super();
        this.groups = groups;
        this.activity = activity;
    }

    public static final class DirectoryGroupViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final TextView titleText;
        public final RecyclerView itemRecycler;

        public DirectoryGroupViewHolder(View view) {
            super(view);
            this.view = view;
            titleText = view.findViewById(R.id.txt_group_alphabet);
            itemRecycler = view.findViewById(R.id.recycler_directory_item);
        }
    }

    @Override
    public DirectoryGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DirectoryGroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_directory, parent, false));
    }

    @Override
    public void onBindViewHolder(DirectoryGroupViewHolder holder, int position) {

        holder.titleText.setText(groups.get(position).getTitle());

        RecyclerView itemRecycler = holder.itemRecycler;
        // A new linear layout manager and a new adapter are set on every bind, replacing whatever
        // a recycled row held for its previous group.
        itemRecycler.setLayoutManager(new LinearLayoutManager(itemRecycler.getContext()));
        // A group with an empty entry list gives an inner list with no rows, so only the heading
        // shows.
        itemRecycler.setAdapter(new DirectoryAdapter(groups.get(position).getItem(), activity));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
