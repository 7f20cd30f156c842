/*
 * Shows PromotionCardGroup entries as titled sections, each with a nested RecyclerView for the
 * group's items. The title is written into two TextViews through setHtmlText, and only one of them
 * is visible, chosen by whether the name contains "<b>". For display type 1, each bind attaches a
 * horizontal LinearLayoutManager and a new PromotionAdapter2 over the group's items. The Activity
 * and FirebaseAnalytics given to the constructor are handed on to that inner adapter. Header taps
 * report the whole group through onItemClickListener.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.PromotionCardGroup;

import java.util.List;

import app.util.AppUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PromotionGroupAdapter2 extends RecyclerView.Adapter<PromotionGroupAdapter2.PromotionGroupHolder> {
    /**
     * Fixed for the adapter's lifetime and read in each holder's constructor. When it is false,
     * every row hides its header.
     */
    public final boolean clickable;
    public final Activity activity;
    public final FirebaseAnalytics analytics;
    public final List<PromotionCardGroup> groups;
    /**
     * Read when the header is tapped, so it can be set after the adapter is attached. While it is
     * null, taps are ignored.
     */
    public Function1<? super PromotionCardGroup, Unit> onItemClickListener;

    /**
     * An inner class, so its constructor can read the adapter's clickable flag and pass the
     * adapter to the listener.
     */
    public final class PromotionGroupHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout headerLayout;
        public final RecyclerView horizontalRecycler;
        public final RecyclerView gridRecycler;
        public final RecyclerView vertical2Recycler;
        public final View rootView;
        public final TextView titleHtmlText;
        public final TextView titleText;
        public final RecyclerView verticalRecycler;

        public PromotionGroupHolder(View view) {
            super(view);
            this.rootView = view;
            View findViewById = view.findViewById(R.id.txt_fm_group_title);
            this.titleText = (TextView) findViewById;
            this.titleHtmlText = view.findViewById(R.id.txt_fm_group_title_html);
            this.headerLayout = view.findViewById(R.id.rlt_fm_group_view);
            this.verticalRecycler = view.findViewById(R.id.recycler_group_fm_vertical);
            this.horizontalRecycler = view.findViewById(R.id.recycler_group_fm_horizontal);
            this.gridRecycler = view.findViewById(R.id.recycler_group_fm_grid);
            this.vertical2Recycler = view.findViewById(R.id.recycler_group_fm_vertical2);
            if (!PromotionGroupAdapter2.this.clickable) {
                this.headerLayout.setVisibility(View.GONE);
            }
            // The listener is attached even when the header is hidden. A view with visibility GONE
            // receives no taps, so it only fires when clickable is true.
            this.headerLayout.setOnClickListener(new HeaderClickListener(this, PromotionGroupAdapter2.this));
        }

        final class HeaderClickListener implements View.OnClickListener {
            final PromotionGroupAdapter2 adapter;
            final PromotionGroupHolder holder;

            HeaderClickListener(PromotionGroupHolder holder, PromotionGroupAdapter2 adapter) {
                this.holder = holder;
                this.adapter = adapter;
            }

            @Override
            public final void onClick(View view) {
                Function1<? super PromotionCardGroup, Unit> listener = this.adapter.onItemClickListener;
                // getAdapterPosition gives the holder's position at tap time, so the tap maps to
                // the group now shown in that row.
                int position = this.holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    // The group is looked up in the list at click time. Clicks are ignored while
                    // onItemClickListener is null or the holder has no position.
                    listener.invoke(this.adapter.groups.get(position));
                }
            }
        }
    }

    public PromotionGroupAdapter2(List<PromotionCardGroup> list, Activity activity, boolean clickable, FirebaseAnalytics firebaseAnalytics) {
        this.groups = list;
        this.activity = activity;
        this.clickable = clickable;
        this.analytics = firebaseAnalytics;
    }

    @Override
    public int getItemCount() {
        return this.groups.size();
    }

    @Override
    public PromotionGroupHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new PromotionGroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_card_group, parent, false));
    }

    @Override
    public void onBindViewHolder(PromotionGroupHolder holder, int i) {
        // A name containing "<b>" shows in titleHtmlText, and any other name shows in titleText.
        // The else-if test is the exact complement, so exactly one of the two views is visible.
        boolean containsBold = this.groups.get(i).getName().contains("<b>");
        if (containsBold) {
            holder.titleText.setVisibility(View.GONE);
            holder.titleHtmlText.setVisibility(View.VISIBLE);
        } else if (!containsBold) {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleHtmlText.setVisibility(View.GONE);
        }
        // Both views receive the text on every bind, so switching visibility on a recycled holder
        // never reveals a stale title.
        AppUtilsKt.setHtmlText(holder.titleText, this.groups.get(i).getName());
        AppUtilsKt.setHtmlText(holder.titleHtmlText, this.groups.get(i).getName());
        // Only display type 1 is handled. It shows the horizontal list and hides the other three.
        // Any other type shows no list.
        if (this.groups.get(i).getDisplayType() == 1) {
            holder.verticalRecycler.setVisibility(View.GONE);
            holder.horizontalRecycler.setVisibility(View.VISIBLE);
            holder.gridRecycler.setVisibility(View.GONE);
            holder.vertical2Recycler.setVisibility(View.GONE);
            // A new layout manager and a new adapter are created on every bind of a type 1 group.
            // They replace whatever the holder had from an earlier row, so the items always match
            // the group at index i.
            LinearLayoutManager manager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
            RecyclerView recyclerView = holder.horizontalRecycler;
            recyclerView.setLayoutManager(manager);
            holder.horizontalRecycler.setAdapter(new PromotionAdapter2(this.groups.get(i).getItems(), this.activity, this.analytics));
        } else {
            // A recycled holder drops the list of the type 1 group it showed before.
            holder.horizontalRecycler.setAdapter(null);
        }
    }
}
