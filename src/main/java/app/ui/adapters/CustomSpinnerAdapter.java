/*
 * Supplies the rows of a spinner from a list of option records. getView draws the closed field and
 * getDropDownView draws each row of the open list, and both use the same inflated row layout.
 * Position 0 is handled on its own throughout: it gets its own text colour, it is never
 * highlighted, and isEnabled returns false for it so it cannot be picked. The list is kept by
 * reference and each record's selected flag is read on every draw, so flag changes show the next
 * time the rows are drawn.
 */
package app.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.CustomSpinnerData;

import java.util.List;

public final class CustomSpinnerAdapter extends BaseAdapter {
    public final List<CustomSpinnerData> options;
    public final Activity activity;

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        // Reuses the row the spinner hands back when there is one and inflates a new one only
        // otherwise; attachToRoot is false because the spinner adds the returned view itself.
        View view3;
        if (view == null) {
            view3 = LayoutInflater.from(activity).inflate(R.layout.item_custom_spinner, viewGroup, false);
        } else {
            view3 = view;
        }

        View findViewById = view3.findViewById(R.id.rlt_custom_drop_down);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById;
        View findViewById2 = view3.findViewById(R.id.txt_custom_drop_down);
        TextView textView = (TextView)findViewById2;
        // Both branches set the background and the text colour, so a reused row never keeps the
        // colours of the position it showed before; a selected flag on position 0 is ignored here.
        if (options.get(i).isSelected() && i != 0) {
            relativeLayout.setBackgroundColor(Color.parseColor("#F0F0F0"));
            textView.setTextColor(Color.parseColor("#FC6011"));
        } else {
            relativeLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            textView.setTextColor(Color.parseColor("#99000000"));
        }
        // Position 0 is the hint entry
        if (i == 0) {
            textView.setTextColor(Color.parseColor("#4D000000"));
        }
        textView.setText(options.get(i).getOption());
        return view3;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed position itself, not the option record.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return (long)i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View view3;
        if (view == null) {
            view3 = LayoutInflater.from(activity).inflate(R.layout.item_custom_spinner, viewGroup, false);
        } else {
            view3 = view;
        }
        View findViewById = view3.findViewById(R.id.txt_custom_drop_down);
        TextView textView = (TextView)findViewById;
        textView.setText(options.get(i).getOption());
        textView.setTextColor(Color.parseColor(i == 0 ? "#4D000000" : "#282828"));
        return view3;
    }

    @Override
    public boolean isEnabled(int i) {
        return i != 0;
    }

    public CustomSpinnerAdapter(List<CustomSpinnerData> list, Activity activity) {
        this.options = list;
        this.activity = activity;
    }
}
