/*
 * Binds voucher rows, each showing the voucher's title, image, a formatted "Valid until" label and
 * a layout that opens the voucher's terms in a bottom sheet. When type is "valid", the row also
 * gets a check icon and a card tap handler that toggles it and reports the voucher through
 * onVoucherSelected; any other type shows the row dimmed with no icon. With selectable set,
 * unselected vouchers are dimmed and disabled and selectionLocked is raised. The click listeners
 * read vouchers, fragmentManager and the callback back from this adapter.
 */
package app.ui.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtilsKt;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.ApplyVoucherData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class VoucherAdapter extends RecyclerView.Adapter {
    public final Activity activity;
    public final FragmentManager fragmentManager;
    /**
     * Each holder is appended when it is created, not when it is bound, so the list grows with the
     * number of holders the RecyclerView builds and is never trimmed here.
     */
    public final List<VoucherViewHolder> holders;
    /**
     * Fixed at construction; consulted only in the "valid" branch, for vouchers whose isSelected
     * is false.
     */
    public final boolean selectable;
    /**
     * Starts false and becomes true once an unselected voucher is bound while selectable is set;
     * nothing in this adapter resets it.
     */
    public boolean selectionLocked = false;
    public final String type;
    /**
     * Assigned by the caller; VoucherCheckClickListener calls it with the tapped voucher, and does
     * nothing while it is null.
     */
    public Function1<? super ApplyVoucherData, Unit> onVoucherSelected;
    public final List<ApplyVoucherData> vouchers;

    public VoucherAdapter(List<ApplyVoucherData> list, Activity activity, String type, FragmentManager supportFragmentManager, boolean selectable) {
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(supportFragmentManager, "supportFragmentManager");
        this.vouchers = list;
        this.activity = activity;
        this.type = type;
        this.fragmentManager = supportFragmentManager;
        this.selectable = selectable;
        this.holders = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout_e_wallet, viewGroup, false);
        VoucherViewHolder voucherViewHolder = new VoucherViewHolder(inflate);
        this.holders.add(voucherViewHolder);
        return voucherViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        VoucherViewHolder voucherViewHolder = (VoucherViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(voucherViewHolder, "holder");
        // Both are set on every bind because a recycled holder may still carry another row's state.
        voucherViewHolder.getStatusCard().setVisibility(View.GONE);
        voucherViewHolder.getTncLayout().setVisibility(View.VISIBLE);
        // A new listener per bind holds the current index i, so the terms sheet shows the voucher
        // this holder now displays.
        voucherViewHolder.getTncLayout().setOnClickListener(new VoucherTncClickListener(this, i));
        voucherViewHolder.getTitle().setText(this.vouchers.get(i).getTitle());
        // Stays empty when the date cannot be parsed, which hides the date view below.
        String str = "";
        try {
            // The voucher's date string is parsed with the slash-format parser, then reformatted
            // by formatDateShortYear.
            str = AppUtilsKt.formatDateShortYear(AppUtilsKt.parseDateSlash(this.vouchers.get(i).getDate()));
        } catch (Exception e) {
            // The Kotlin parser throws ParseException without declaring it; anything else is
            // rethrown.
            if (!(e instanceof ParseException)) throw e;
            e.printStackTrace();
        }
        // An empty formatted date hides the label; for a formatted value X, the label reads "Valid
        // until X".
        if (str.length() == 0) {
            voucherViewHolder.getDateText().setVisibility(View.GONE);
        } else {
            voucherViewHolder.getDateText().setVisibility(View.VISIBLE);
            String str2 = "Valid until " + str;
            Typeface lightFont = this.activity.getResources().getFont(R.font.helvetica_neue_light);
            Intrinsics.checkNotNullExpressionValue(lightFont, "activity.resources.getFo…ont.helvetica_neue_light)");
            Typeface mediumFont = this.activity.getResources().getFont(R.font.helvetica_neue_medium);
            Intrinsics.checkNotNullExpressionValue(mediumFont, "activity.resources.getFo…nt.helvetica_neue_medium)");
            // Passes the full label, the date part X on its own, the light and medium fonts, and
            // the colour #222222 to changeFontAndColor.
            AppUtilsKt.changeFontAndColor(voucherViewHolder.getDateText(), str2, str, lightFont, mediumFont, "#222222", null);
        }
        AppUtilsKt.loadImage(voucherViewHolder.getImage(), this.vouchers.get(i).getImage(), this.activity);
        // Only the exact type "valid" gets the check icon and card tap handler; every other type
        // falls through to the dimmed layout at the end.
        if (Intrinsics.areEqual(this.type, "valid")) {
            voucherViewHolder.getStatusLayout().setVisibility(View.VISIBLE);
            applyState:
            {
                // The tag mirrors the icon, 1 with ic_checked_2 and 0 with ic_unchecked_2.
                // VoucherCheckClickListener reads this tag, not isSelected, to decide which way to
                // toggle.
                if (this.vouchers.get(i).isSelected()) {
                    voucherViewHolder.getApplyIcon().setTag(Integer.valueOf(1));
                    voucherViewHolder.getApplyIcon().setImageResource(R.drawable.ic_checked_2);
                } else {
                    voucherViewHolder.getApplyIcon().setTag(Integer.valueOf(0));
                    voucherViewHolder.getApplyIcon().setImageResource(R.drawable.ic_unchecked_2);
                    // With selectable true and isSelected false, the icon is first set to
                    // unchecked, then hidden, the row is dimmed to half opacity and the card is
                    // disabled. The labelled break then skips the reset below.
                    if (this.selectable) {
                        // Unselected vouchers stay dimmed and disabled
                        voucherViewHolder.getApplyIcon().setVisibility(View.GONE);
                        voucherViewHolder.getTitle().setAlpha(0.5f);
                        voucherViewHolder.getDateText().setAlpha(0.5f);
                        voucherViewHolder.getImage().setAlpha(0.5f);
                        voucherViewHolder.getCardView().setEnabled(false);
                        this.selectionLocked = true;
                        break applyState;
                    }
                }
                // Reached by selected vouchers, and by unselected ones when selectable is false;
                // it undoes any dimming or disabling left on a recycled holder.
                voucherViewHolder.getApplyIcon().setVisibility(View.VISIBLE);
                voucherViewHolder.getTitle().setAlpha(1.0f);
                voucherViewHolder.getDateText().setAlpha(1.0f);
                voucherViewHolder.getImage().setAlpha(1.0f);
                voucherViewHolder.getCardView().setEnabled(true);
            }
            // Set for every "valid" row, including one whose card was just disabled. The listener
            // gets the holder itself so it can flip that holder's icon directly.
            voucherViewHolder.getCardView().setOnClickListener(new VoucherCheckClickListener(this, voucherViewHolder, i));
            return;
        }
        // Non-"valid" rows get no card listener from this bind; the icon is hidden and the title,
        // date and image are set to half opacity.
        voucherViewHolder.getApplyIcon().setVisibility(View.GONE);
        voucherViewHolder.getTitle().setAlpha(0.5f);
        voucherViewHolder.getDateText().setAlpha(0.5f);
        voucherViewHolder.getImage().setAlpha(0.5f);
    }

    @Override
    public int getItemCount() {
        return this.vouchers.size();
    }

    /**
     * A static holder that only caches the row's views; each lookup throws if row_layout_e_wallet
     * lacks the id.
     */
    public static final class VoucherViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final CardView cardView;
        public final ImageView image;
        public final TextView title;
        public final CardView statusCard;
        public final TextView dateText;
        public final RelativeLayout statusLayout;
        public final RelativeLayout tncLayout;
        public final ImageView applyIcon;

        public VoucherViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.rootView = view;
            View findViewById = view.findViewById(R.id.card_e_wallet);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.card_e_wallet)");
            this.cardView = (CardView) findViewById;
            View findViewById2 = view.findViewById(R.id.img_e_wallet);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.img_e_wallet)");
            this.image = (ImageView) findViewById2;
            View findViewById3 = view.findViewById(R.id.txt_e_wallet_title);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.txt_e_wallet_title)");
            this.title = (TextView) findViewById3;
            View findViewById4 = view.findViewById(R.id.card_e_wallet_status);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.card_e_wallet_status)");
            this.statusCard = (CardView) findViewById4;
            View findViewById5 = view.findViewById(R.id.txt_e_wallet_date);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.txt_e_wallet_date)");
            this.dateText = (TextView) findViewById5;
            View findViewById6 = view.findViewById(R.id.rlt_e_wallet_status);
            Intrinsics.checkNotNullExpressionValue(findViewById6, "view.findViewById(R.id.rlt_e_wallet_status)");
            this.statusLayout = (RelativeLayout) findViewById6;
            View findViewById7 = view.findViewById(R.id.rlt_voucher_tnc);
            Intrinsics.checkNotNullExpressionValue(findViewById7, "view.findViewById(R.id.rlt_voucher_tnc)");
            this.tncLayout = (RelativeLayout) findViewById7;
            View findViewById8 = view.findViewById(R.id.img_apply_voucher);
            Intrinsics.checkNotNullExpressionValue(findViewById8, "view.findViewById(R.id.img_apply_voucher)");
            this.applyIcon = (ImageView) findViewById8;
        }

        public final View getRootView() {
            return this.rootView;
        }

        public final CardView getCardView() {
            return this.cardView;
        }

        public final ImageView getImage() {
            return this.image;
        }

        public final TextView getTitle() {
            return this.title;
        }

        public final CardView getStatusCard() {
            return this.statusCard;
        }

        public final TextView getDateText() {
            return this.dateText;
        }

        public final RelativeLayout getStatusLayout() {
            return this.statusLayout;
        }

        public final RelativeLayout getTncLayout() {
            return this.tncLayout;
        }

        public final ImageView getApplyIcon() {
            return this.applyIcon;
        }
    }
}
