/*
 * Lists villas with an image, a title and a location, and opens a villa's facilities when its row
 * is tapped. The adapter carries the FragmentManager it is given so that VillaClickListener3,
 * created for each row in onBindViewHolder with that row's position, can push a
 * VillaFacilitiesFragment through it. The image is loaded from the item's image URL via
 * AppUtilsKt.loadImage with the adapter's activity.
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
import com.galvovik.hometeamns.models.VillaData;

import java.util.List;

import app.util.AppUtilsKt;
import androidx.fragment.app.FragmentManager;

public final class VillaAdapter2 extends RecyclerView.Adapter {

    public final Activity activity;
    /**
     * Must belong to a host that contains the fl_villa container, since the click listener adds
     * the facilities fragment there.
     */
    public final FragmentManager fragmentManager;
    /**
     * Held by reference; VillaClickListener3 reads villas through this field to get the tapped
     * villa's id.
     */
    public final List<VillaData> villas;

    public VillaAdapter2(List<VillaData> list, FragmentManager fragmentManager2, Activity activity2) {
        this.villas = list;
        this.fragmentManager = fragmentManager2;
        this.activity = activity2;
    }

    @Override
    public VillaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_villa, viewGroup, false);
        return new VillaViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        VillaViewHolder villaViewHolder = (VillaViewHolder) viewHolder;
        AppUtilsKt.loadImage(villaViewHolder.villaImage, this.villas.get(i).getImageURL(), this.activity);
        villaViewHolder.titleText.setText(this.villas.get(i).getTitle());
        villaViewHolder.locationText.setText(this.villas.get(i).getLocation());
        // Set on every bind because the listener captures the position; a recycled holder would
        // otherwise open the villa it showed before.
        villaViewHolder.villaItemLayout.setOnClickListener(new VillaClickListener3(this, i));
    }

    @Override
    public int getItemCount() {
        return this.villas.size();
    }

    public static final class VillaViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView titleText;
        public final TextView locationText;
        public final ImageView villaImage;
        public final RelativeLayout villaItemLayout;

        public VillaViewHolder(View view) {
            super(view);
            this.rootView = view;
            View findViewById = view.findViewById(R.id.rlt_villa_item);
            this.villaItemLayout = (RelativeLayout) findViewById;
            this.villaImage = view.findViewById(R.id.img_villa);
            this.titleText = view.findViewById(R.id.txt_villa_title);
            this.locationText = view.findViewById(R.id.txt_villa_location);
        }
    }
}
