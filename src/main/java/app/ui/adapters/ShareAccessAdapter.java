/*
 * Lists share-access entries and, for each entry that already has guests, a nested list of those
 * guests. onBindViewHolder picks one of two row states from the entry's guest list. With guests,
 * it shows edit and remove controls and a nested RecyclerView fed by ShareAccessGuestAdapter.
 * Without guests, it shows an arrow and makes the whole row open the add flow. The click listener
 * objects receive this adapter, and the edit and remove listeners also receive the bound position.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.ShareAccess;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

public final class ShareAccessAdapter extends RecyclerView.Adapter<ShareAccessAdapter.ShareAccessHolder> {

    /**
     * Assigned from outside after construction; onBindViewHolder never calls it.
     */
    public Function1<? super ShareAccess, Unit> selectionListener;

    public final Activity activity;
    /**
     * These values are only stored here, and onBindViewHolder reads none of them. The listeners it
     * creates do receive this adapter, which exposes them as public fields.
     */
    public final JSONArray guestArray;
    public final String bookingId;
    public final String guestAccessToken;
    public final String module;
    public final List<ShareAccess> items;

    @Override
    public void onBindViewHolder(@NotNull ShareAccessHolder holder, int position) {
        holder.guestText.setText(items.get(position).getTitle());

        // Both branches set every control's visibility and the row's click handling, because a
        // recycled row may come from an item in the other state.
        if (items.get(position).getGuestList().size() > 0) {
            holder.editLayout.setVisibility(View.VISIBLE);
            holder.removeLayout.setVisibility(View.VISIBLE);

            holder.guestList.setVisibility(View.VISIBLE);
            holder.arrowImage.setVisibility(View.GONE);

            RecyclerView gList = holder.guestList;
            // A new LinearLayoutManager and a new ShareAccessGuestAdapter are created on every
            // bind, so the nested list shows this item's guests and not those of the item the view
            // held before.
            gList.setLayoutManager(new LinearLayoutManager(gList.getContext()));
            gList.setAdapter(new ShareAccessGuestAdapter(items.get(position).getGuestList()));

            holder.editLayout.setOnClickListener(new EditGuestClickListener(this, position));
            holder.removeLayout.setOnClickListener(new DeleteGuestClickListener(this, position));
            // Cleared so that a row which last showed an empty entry does not keep its add-guest
            // listener.
            holder.itemLayout.setOnClickListener(null);


        } else {
            holder.editLayout.setVisibility(View.GONE);
            holder.removeLayout.setVisibility(View.GONE);

            holder.guestList.setVisibility(View.GONE);
            holder.arrowImage.setVisibility(View.VISIBLE);

            // Built without a position, unlike the edit and delete listeners.
            holder.itemLayout.setOnClickListener(new AddGuestClickListener(this));
        }
    }

    @NotNull
    @Override
    public ShareAccessHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // Inflates item_share_access without attaching it to the parent; RecyclerView adds the row
        // itself.
        return new ShareAccessHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_access, parent, false));
    }

    public ShareAccessAdapter(@NotNull List<ShareAccess> list, @NotNull Activity activity
            , @NotNull JSONArray guestArray, @NotNull String bookingId
            , @NotNull String guestAccessToken, @NotNull String module) {
        this.activity = activity;
        this.guestArray = guestArray;
        this.bookingId = bookingId;
        this.guestAccessToken = guestAccessToken;
        this.module = module;
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class ShareAccessHolder extends RecyclerView.ViewHolder {
        @NotNull
        public final View rootView;
        @NotNull
        public final LinearLayout itemLayout;
        @NotNull
        public final TextView guestText;
        @NotNull
        public final RelativeLayout editLayout;
        @NotNull
        public final RelativeLayout removeLayout;
        @NotNull
        public final ImageView arrowImage;
        @NotNull
        public final RecyclerView guestList;

        public ShareAccessHolder(@NotNull View view) {
            super(view);
            this.rootView = view;

            View findViewById = view.findViewById(R.id.ln_share_access_item);
            this.itemLayout = (LinearLayout) findViewById;
            findViewById = view.findViewById(R.id.txt_share_access_guest);
            this.guestText = (TextView) findViewById;
            findViewById = view.findViewById(R.id.rlt_share_access_edit);
            this.editLayout = (RelativeLayout) findViewById;
            findViewById = view.findViewById(R.id.rlt_share_access_remove);
            this.removeLayout = (RelativeLayout) findViewById;
            findViewById = view.findViewById(R.id.img_share_access_arrow);
            this.arrowImage = (ImageView) findViewById;
            findViewById = view.findViewById(R.id.recycler_share_access_guest_info);
            this.guestList = (RecyclerView) findViewById;
        }
    }
}
