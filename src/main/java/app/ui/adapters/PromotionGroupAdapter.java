/*
 * Renders a vertical list of promotion groups, each row holding a header title and a nested
 * RecyclerView whose child adapter depends on the group's id. Every bind builds a fresh
 * LinearLayoutManager and child adapter for the nested list and passes the shared activity and
 * FirebaseAnalytics on to it. Header clicks go through the holder to the onGroupSelected callback,
 * which the caller assigns after construction and which may stay null. The showHeader flag is read
 * when each holder is created, not on bind.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtilsKt;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.PromotionCardGroup2;

import java.util.List;

public final class PromotionGroupAdapter extends RecyclerView.Adapter {
    public final Activity activity;
    public final FirebaseAnalytics analytics;
    public final List<PromotionCardGroup2> groups;
    /**
     * Assigned by the caller; while null, header clicks do nothing.
     */
    public kotlin.jvm.functions.Function1<? super PromotionCardGroup2, kotlin.Unit> onGroupSelected;
    /**
     * Fixed per adapter; false hides every row's header when its holder is built.
     */
    public final boolean showHeader;

    public PromotionGroupAdapter(List<PromotionCardGroup2> list, Activity activity, boolean showHeader, FirebaseAnalytics firebaseAnalytics) {
        this.groups = list;
        this.activity = activity;
        this.showHeader = showHeader;
        this.analytics = firebaseAnalytics;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_card_group, viewGroup, false);
        return new PromotionGroupViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        RecyclerView.Adapter adapter;
        // This is a plain substring test. A name such as "<b>Deals</b>" shows titleHtml and hides
        // title, while a name without "<b>" shows title. Both branches set both views, so a
        // recycled row never shows two titles.
        if (this.groups.get(i).getName().contains("<b>")) {
            ((PromotionGroupViewHolder) viewHolder).getTitle().setVisibility(View.GONE);
            ((PromotionGroupViewHolder) viewHolder).getTitleHtml().setVisibility(View.VISIBLE);
        } else {
            ((PromotionGroupViewHolder) viewHolder).getTitle().setVisibility(View.VISIBLE);
            ((PromotionGroupViewHolder) viewHolder).getTitleHtml().setVisibility(View.GONE);
        }
        // Both views get the same HTML text whichever one is visible, so only the visibility
        // toggle above decides which title appears.
        AppUtilsKt.setHtmlText(((PromotionGroupViewHolder) viewHolder).getTitle(), this.groups.get(i).getName());
        AppUtilsKt.setHtmlText(((PromotionGroupViewHolder) viewHolder).getTitleHtml(), this.groups.get(i).getName());
        // Id 1 uses VoucherAdapter2 on the voucher list. Id 2 uses PromoAdapter. Ids 3 and
        // 4 both use FlashBenefitAdapter, with the flash benefit list and the giveaways list.
        int id = this.groups.get(i).getId();
        // Every handled id makes the nested list visible, gives it a new vertical
        // LinearLayoutManager built from the recycler's own context, and picks a child adapter;
        // the single setAdapter call after the branches installs it.
        if (id != 1) {
            if (id == 2) {
                ((PromotionGroupViewHolder) viewHolder).getRecycler().setVisibility(View.VISIBLE);
                ((PromotionGroupViewHolder) viewHolder).getRecycler().setLayoutManager(new LinearLayoutManager(((PromotionGroupViewHolder) viewHolder).getRecycler().getContext()));
                adapter = new PromoAdapter(this.groups.get(i).getPromoList(), this.activity, this.analytics);
            } else if (id == 3) {
                ((PromotionGroupViewHolder) viewHolder).getRecycler().setVisibility(View.VISIBLE);
                ((PromotionGroupViewHolder) viewHolder).getRecycler().setLayoutManager(new LinearLayoutManager(((PromotionGroupViewHolder) viewHolder).getRecycler().getContext()));
                adapter = new FlashBenefitAdapter(this.groups.get(i).getFlashBenefitList(), this.activity, this.analytics);
            } else if (id == 4) {
                ((PromotionGroupViewHolder) viewHolder).getRecycler().setVisibility(View.VISIBLE);
                ((PromotionGroupViewHolder) viewHolder).getRecycler().setLayoutManager(new LinearLayoutManager(((PromotionGroupViewHolder) viewHolder).getRecycler().getContext()));
                adapter = new FlashBenefitAdapter(this.groups.get(i).getGiveawaysList(), this.activity, this.analytics);
            } else {
                // Any other id returns here before setAdapter, leaving the nested recycler's
                // visibility, layout manager and adapter as the holder last had them.
                return;
            }
        } else {
            ((PromotionGroupViewHolder) viewHolder).getRecycler().setVisibility(View.VISIBLE);
            RecyclerView recycler = ((PromotionGroupViewHolder) viewHolder).getRecycler();
            Context context = ((PromotionGroupViewHolder) viewHolder).getRecycler().getContext();
            recycler.setLayoutManager(new LinearLayoutManager(context));
            adapter = new VoucherAdapter2(this.groups.get(i).getVoucherList(), this.activity, this.analytics);
        }
        ((PromotionGroupViewHolder) viewHolder).getRecycler().setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return this.groups.size();
    }

    /**
     * Not static, because header setup and clicks read showHeader, onGroupSelected and groups from
     * the owning adapter instance.
     */
    public final class PromotionGroupViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView title;
        public final TextView titleHtml;
        public final RelativeLayout headerLayout;
        public final RecyclerView recycler;

        public PromotionGroupViewHolder(View view) {
            super(view);
            this.rootView = view;
            View findViewById = view.findViewById(R.id.txt_fm_group_title);
            this.title = (TextView) findViewById;
            this.titleHtml = view.findViewById(R.id.txt_fm_group_title_html);
            this.headerLayout = view.findViewById(R.id.rlt_fm_group_view);
            this.recycler = view.findViewById(R.id.recycler_group_fm_vertical3);
            // Runs once per holder; no bind makes the header visible again, which stays consistent
            // because showHeader cannot change.
            if (!PromotionGroupAdapter.this.showHeader) {
                this.headerLayout.setVisibility(View.GONE);
            }
            this.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    kotlin.jvm.functions.Function1<? super PromotionCardGroup2, kotlin.Unit> onGroupSelected = PromotionGroupAdapter.this.onGroupSelected;
                    // The position is looked up at click time rather than captured at bind.
                    // NO_POSITION, returned when the holder has no current adapter position, is
                    // skipped so groups.get never receives it.
                    int position = PromotionGroupViewHolder.this.getAdapterPosition();
                    if (onGroupSelected != null && position != RecyclerView.NO_POSITION) {
                        onGroupSelected.invoke(PromotionGroupAdapter.this.groups.get(position));
                    }
                }
            });
        }

        public final View getRootView() {
            return this.rootView;
        }

        public final TextView getTitle() {
            return this.title;
        }

        public final TextView getTitleHtml() {
            return this.titleHtml;
        }

        public final RelativeLayout getHeaderLayout() {
            return this.headerLayout;
        }

        public final RecyclerView getRecycler() {
            return this.recycler;
        }
    }
}
