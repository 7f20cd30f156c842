/*
 * Shows membership records in a RecyclerView, using one row_layout_profile_membership row per
 * record that displays the membership, its years and its expiry. The holder finds the child views
 * once, when the row is created, and onBindViewHolder then fills them by position from the list.
 * The list is kept by reference, so getItemCount reports its current size.
 */
package app.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import android.view.LayoutInflater;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.ProfileMembership;

import java.util.List;

public final class MembershipAdapter extends RecyclerView.Adapter<MembershipAdapter.MembershipHolder> {
    public final List<ProfileMembership> memberships;


    /**
     * Caches the row's child views so that each bind avoids repeated findViewById lookups.
     */
    public static final class MembershipHolder extends RecyclerView.ViewHolder{
        public final View itemView;
        public final View membershipView;
        public final TextView membershipText;
        public final TextView yearText;
        public final TextView expiryText;

        public MembershipHolder(View view){
            super(view);
            itemView = view;
            View findViewById = view.findViewById(R.id.view_profile_membership);
            membershipView = findViewById;
            membershipText = view.findViewById(R.id.txt_profile_membership);
            yearText = view.findViewById(R.id.txt_profile_membership_year);
            expiryText = view.findViewById(R.id.txt_profile_membership_expiry);
        }
    }

    @Override
    public MembershipHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout_profile_membership, viewGroup, false);
        return new MembershipHolder(inflate);
    }

    /**
     * Visibility is set in both directions, so a row recycled from position 0 to a later position
     * shows its membership view again.
     */
    @Override
    public void onBindViewHolder(MembershipHolder holder, int i) {
        // The first row hides its membership view
        holder.membershipView.setVisibility(i != 0 ? View.VISIBLE : View.GONE);
        holder.membershipText.setText(memberships.get(i).getMembership());
        holder.yearText.setText(memberships.get(i).getYears());
        holder.expiryText.setText(memberships.get(i).getExpiry());
    }

    @Override
    public int getItemCount() {
        return memberships.size();
    }

    /**
     * Stores the caller's list without copying it.
     */
    public MembershipAdapter(List<ProfileMembership> list) {
        this.memberships = list;
    }
}
