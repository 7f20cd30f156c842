/*
 * Shows a list of week labels, one text view per row, with no click handling.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;

import java.util.List;

public final class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.WeekViewHolder> {

    /**
     * The row count is this list's size, so an empty list shows no rows; labels are shown exactly
     * as given.
     */
    public final List<String> weeks;

    public WeekAdapter(List<String> weeks) {
        super();
        this.weeks = weeks;
    }

    public static final class WeekViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final TextView weekText;

        public WeekViewHolder(View view) {
            super(view);
            this.view = view;
            weekText = view.findViewById(R.id.txt_scroll_week);
        }
    }

    @Override
    public WeekViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WeekViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_week, parent, false));
    }

    @Override
    public void onBindViewHolder(WeekViewHolder holder, int position) {
        // Set on every bind so a recycled row takes the new label.
        holder.weekText.setText(weeks.get(position));
    }

    @Override
    public int getItemCount() {
        return weeks.size();
    }
}
