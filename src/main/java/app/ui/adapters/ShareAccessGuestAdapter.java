/*
 * Displays share-access guests as simple rows that hold a name and a content text, each inflated
 * from item_share_access_guest. There is no click handling: binding only copies the two strings
 * from the guest at the position into the holder's cached views. The list is used as passed in, so
 * the caller must notify the adapter after changing it.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.ShareAccessGuest;

import java.util.List;

public final class ShareAccessGuestAdapter extends RecyclerView.Adapter<ShareAccessGuestAdapter.ShareAccessGuestViewHolder> {
    public final List<ShareAccessGuest> guests;

    /**
     * Caches both TextViews once per inflated row, so binding does no view lookups.
     */
    public static final class ShareAccessGuestViewHolder extends RecyclerView.ViewHolder {
        public final TextView contentText;
        public final TextView nameText;
        public final View itemView;

        public ShareAccessGuestViewHolder(View view) {
            super(view);
            this.itemView = view;
            View findViewById = view.findViewById(R.id.txt_share_access_guest_title);
            this.nameText = (TextView) findViewById;
            this.contentText = view.findViewById(R.id.txt_share_access_guest_content);
        }
    }

    public ShareAccessGuestAdapter(List<ShareAccessGuest> list) {
        this.guests = list;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.guests.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public ShareAccessGuestViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ShareAccessGuestViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_share_access_guest, viewGroup, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(ShareAccessGuestViewHolder shareAccessGuestViewHolder, int i) {
        shareAccessGuestViewHolder.nameText.setText(this.guests.get(i).getName());
        // Both texts are set on every bind, overwriting whatever a recycled holder showed for a
        // previous guest.
        shareAccessGuestViewHolder.contentText.setText(this.guests.get(i).getContent());
    }
}
