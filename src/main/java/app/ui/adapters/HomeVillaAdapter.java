/*
 * Shows HomeVillaData items as cards with an image, a title and an optional location line. On each
 * bind, the image is loaded through AppUtilsKt.loadImage with the stored Activity. The location
 * row is hidden when the location is empty or the text "null". A new VillaClickListener is
 * attached that carries the row index.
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

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.HomeVillaData;

import java.util.List;

import app.util.AppUtilsKt;
import kotlin.jvm.internal.Intrinsics;

public final class HomeVillaAdapter extends RecyclerView.Adapter<HomeVillaAdapter.HomeVillaHolder> {
    /**
     * Passed to loadImage on every bind, and to the click listener through the adapter.
     */
    public final Activity activity;
    public final List<HomeVillaData> villas;

    public static final class HomeVillaHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final LinearLayout locationLayout;
        public final TextView locationText;
        public final RelativeLayout villaLayout;
        public final View rootView;
        public final TextView titleText;

        public HomeVillaHolder(View view) {
            super(view);
            this.rootView = view;
            View findViewById = view.findViewById(R.id.img_home_villa);
            this.image = (ImageView) findViewById;
            this.titleText = view.findViewById(R.id.txt_home_villa_title);
            this.locationLayout = view.findViewById(R.id.ln_home_villa_location);
            this.locationText = view.findViewById(R.id.txt_home_villa_location);
            this.villaLayout = view.findViewById(R.id.rlt_villa_item);
        }
    }

    public HomeVillaAdapter(List<HomeVillaData> list, Activity activity) {
        this.villas = list;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return this.villas.size();
    }

    @Override
    public HomeVillaHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new HomeVillaHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_villa, parent, false));
    }

    @Override
    public void onBindViewHolder(HomeVillaHolder holder, int i) {
        LinearLayout linearLayout;
        int visibility;
        AppUtilsKt.loadImage(holder.image, this.villas.get(i).getImage(), this.activity);
        holder.titleText.setText(this.villas.get(i).getTitle());
        // A location of "" or the literal text "null" hides the row with 8 (View.GONE). Any other
        // value shows it with 0 (View.VISIBLE). Both outcomes are set explicitly, because the
        // holder may be reused.
        if (Intrinsics.areEqual(this.villas.get(i).getLocation(), "") || Intrinsics.areEqual(this.villas.get(i).getLocation(), "null")) {
            linearLayout = holder.locationLayout;
            visibility = 8;
        } else {
            linearLayout = holder.locationLayout;
            visibility = 0;
        }
        linearLayout.setVisibility(visibility);
        // The text is set even when the row is hidden, so the TextView always holds this item's
        // value.
        holder.locationText.setText(this.villas.get(i).getLocation());
        // Built per bind with index i, so the listener refers to the position at bind time, not to
        // the holder's current position.
        holder.villaLayout.setOnClickListener(new VillaClickListener(this, i));
    }
}
