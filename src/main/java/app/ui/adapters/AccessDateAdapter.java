/*
 * Shows a list of date strings in a RecyclerView, one row per string. onCreateViewHolder inflates
 * the row layout, DateViewHolder looks up its text view once, and onBindViewHolder then only
 * copies the string at the bound position into that view, while getItemCount sizes the list from
 * the same list.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;

import java.util.List;

public final class AccessDateAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list itself is stored, not a copy, so changes to it show only after the adapter
     * is notified.
     */
    public final List<String> dates;

    public AccessDateAdapter(List<String> list) {
        this.dates = list;
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout_villa_access_date, viewGroup, false);
        return new DateViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DateViewHolder dateViewHolder = (DateViewHolder) viewHolder;
        dateViewHolder.dateText.setText(dates.get(i));
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    public static final class DateViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView dateText;

        public DateViewHolder(View view) {
            super(view);
            this.rootView = view;
            View findViewById = view.findViewById(R.id.txt_villa_access_date);
            this.dateText = (TextView) findViewById;
        }
    }
}
