/*
 * Shows a radio-style list of DMCardUser entries. Each row has the user's name and a radio icon
 * whose tint, along with the text colour, reflects the entry's isChecked flag. Taps reach the
 * onUserSelected callback, which the caller assigns and may leave null. This adapter never changes
 * isChecked itself, so a row's look changes only after the list is updated and the row is rebound.
 */
package app.ui.adapters;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.DMCardUser;

import java.util.List;

public final class UserCardAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Null until the caller sets it; while null, row taps do nothing.
     */
    public Function1<? super DMCardUser, Unit> onUserSelected;
    public final List<DMCardUser> users;

    public UserCardAdapter(List<DMCardUser> list, Context context) {
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(context, "context");
        this.users = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_card_user, viewGroup, false);
        return new UserCardViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        UserCardViewHolder userCardViewHolder = (UserCardViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(userCardViewHolder, "holder");
        // colorPrimary marks the checked row and colorSecondary the others, while the radio is
        // tinted colorPrimary or colorLightGrey.
        int color = this.context.getColor(R.color.colorPrimary);
        int color2 = this.context.getColor(R.color.colorSecondary);
        userCardViewHolder.getName().setText(this.users.get(i).getName());
        // Both branches set the text colour and the radio tint, so a recycled holder never keeps
        // the previous row's checked look.
        if (this.users.get(i).isChecked()) {
            userCardViewHolder.getName().setTextColor(color);
            // SRC_IN keeps the icon's shape from its alpha and replaces its colour with the tint.
            userCardViewHolder.getRadio().setColorFilter(this.context.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            // Returning here skips the unchecked styling below.
            return;
        }
        userCardViewHolder.getName().setTextColor(color2);
        userCardViewHolder.getRadio().setColorFilter(this.context.getColor(R.color.colorLightGrey), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public int getItemCount() {
        return this.users.size();
    }

    /**
     * Inner rather than static, because the click handler reads onUserSelected and users from the
     * owning adapter.
     */
    public final class UserCardViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout container;
        public final TextView name;
        public final ImageView radio;
        public final View rootView;

        public UserCardViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.rootView = view;
            View findViewById = view.findViewById(R.id.txt_card_user);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.txt_card_user)");
            this.name = (TextView) findViewById;
            View findViewById2 = view.findViewById(R.id.img_card_radio);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.img_card_radio)");
            this.radio = (ImageView) findViewById2;
            View findViewById3 = view.findViewById(R.id.ln_card_user);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.ln_card_user)");
            this.container = (LinearLayout) findViewById3;
            // Set once per holder instead of on each bind; the handler looks the position up when
            // the row is tapped.
            this.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Function1<? super DMCardUser, Unit> onUserSelected = UserCardAdapter.this.onUserSelected;
                    // getAdapterPosition gives the row's current index. NO_POSITION, which it
                    // returns when the holder has no current position, is skipped so users.get
                    // never receives -1.
                    int position = UserCardViewHolder.this.getAdapterPosition();
                    if (onUserSelected != null && position != RecyclerView.NO_POSITION) {
                        onUserSelected.invoke(UserCardAdapter.this.users.get(position));
                    }
                }
            });
        }

        public final LinearLayout getContainer() {
            return this.container;
        }

        public final TextView getName() {
            return this.name;
        }

        public final ImageView getRadio() {
            return this.radio;
        }

        public final View getRootView() {
            return this.rootView;
        }
    }
}
