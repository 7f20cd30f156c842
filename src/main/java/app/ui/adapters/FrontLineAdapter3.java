/*
 * Lists FrontLineArticles rows, each showing a title and a description, and hands clicks on a
 * row's container to FrontLineClickListener4 together with the bound position. View lookups happen
 * once per holder in FrontLineViewHolder, and each bind reads the list entry at the given
 * position, so the list and getItemCount must agree when the owner changes it.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.FrontLineArticles;

import java.util.List;


public final class FrontLineAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<FrontLineArticles> list;
    public final Activity activity;

    public FrontLineAdapter3(List<FrontLineArticles> list, Activity activity) {
        super();
        this.list = list;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fm_list, parent, false);
        return new FrontLineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FrontLineViewHolder holder = (FrontLineViewHolder) viewHolder;
        holder.titleText.setText(list.get(position).getTitle());
        holder.descText.setText(list.get(position).getDesc());
        // The listener gets this adapter and the position fixed at bind time, and a fresh one
        // replaces the old listener whenever the holder is rebound.
        holder.layout.setOnClickListener(new FrontLineClickListener4(this, position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's title, description and clickable container so that binding avoids repeated
     * findViewById calls.
     */
    public static final class FrontLineViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView titleText;
        public final TextView descText;
        public final RelativeLayout layout;

        public FrontLineViewHolder(View view) {
            super(view);
            this.view = view;
            titleText = (TextView) view.findViewById(R.id.txt_fm_title);
            descText = (TextView) view.findViewById(R.id.txt_fm_desc);
            layout = (RelativeLayout) view.findViewById(R.id.rlt_fm_article);
        }
    }
}
