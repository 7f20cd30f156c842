/*
 * Lists course or event entries, each with an icon, a title and an explore button whose background
 * depends on the adapter's type. The caller fixes the type and title in the constructor.
 * onBindViewHolder reads the type for each row and gives the button a WebLinkClickListener bound
 * to this adapter and the row's position.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.HomeEventsCourses;

import java.util.List;
import java.util.Objects;

public final class HomeEventsAdapter extends RecyclerView.Adapter {

    public final Activity activity;
    public final List<HomeEventsCourses> items;
    public final String title;
    public final String type;

    /**
     * Note the order: the third argument becomes type and the fourth becomes title.
     */
    public HomeEventsAdapter(List<HomeEventsCourses> list, Activity activity2, String str, String str2) {
        this.items = list;
        this.activity = activity2;
        this.type = str;
        this.title = str2;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_home_courses_events, viewGroup, false);
        return new EventViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        RelativeLayout relativeLayout;
        int i2;
        EventViewHolder eventViewHolder = (EventViewHolder) viewHolder;
        // getImage is used as a drawable resource id, not a URL, so each item must carry an id
        // from the app's resources.
        eventViewHolder.iconImage.setImageResource(this.items.get(i).getImage());
        eventViewHolder.titleText.setText(this.items.get(i).getTitle());
        // Only the exact string "event" picks the events background; any other type, including
        // null, which Objects.equals handles without throwing, gets the courses background.
        if (Objects.equals(this.type, "event")) {
            relativeLayout = eventViewHolder.exploreLayout;
            i2 = R.drawable.button_events_bg;
        } else {
            relativeLayout = eventViewHolder.exploreLayout;
            i2 = R.drawable.button_courses_bg;
        }
        relativeLayout.setBackgroundResource(i2);
        eventViewHolder.exploreLayout.setOnClickListener(new WebLinkClickListener(this, i));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public static final class EventViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconImage;
        public final RelativeLayout exploreLayout;
        public final View rootView;
        public final TextView titleText;

        public EventViewHolder(View view) {
            super(view);
            this.rootView = view;
            View findViewById = view.findViewById(R.id.img_courses_events);
            this.iconImage = (ImageView) findViewById;
            this.titleText = view.findViewById(R.id.txt_home_events);
            this.exploreLayout = view.findViewById(R.id.rlt_events_courses_explore);
        }
    }
}
