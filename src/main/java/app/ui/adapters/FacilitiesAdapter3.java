/*
 * Binds a list of facility records into cards for a RecyclerView. Each bind loads the record's
 * image through AppUtilsKt.loadImage with the held activity and fills the location and distance
 * texts. The inner distance layout is shown only when the location text is present. The distance
 * row and its spacer follow the showDistance flag fixed at construction, so every row gets the
 * same setting. A tap on a card goes to a FacilitiesClickListener that is given this adapter and
 * the bound position.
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

import app.util.AppUtilsKt;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.HomeFacilitiesVilla;

import java.util.List;

public final class FacilitiesAdapter3 extends RecyclerView.Adapter<FacilitiesAdapter3.FacilitiesHolder> {

    public final List<HomeFacilitiesVilla> facilities;
    public final Activity activity;
    public final boolean showDistance;


    /**
     * Looks up every child view once, when the row is created, so that binding only sets values.
     */
    public static final class FacilitiesHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public final ImageView image;
        public final TextView distanceText;
        public final TextView locationText;
        public final LinearLayout distanceLayout;
        public final RelativeLayout itemLayout;
        public final RelativeLayout distanceRow;
        public final RelativeLayout spaceLayout;


        public FacilitiesHolder(View view) {
            super(view);
            itemView = view;
            View findViewById = view.findViewById(R.id.img_facilities_villa);
            image = (ImageView) findViewById;
            locationText = view.findViewById(R.id.txt_facilities_villa_location);
            distanceLayout = view.findViewById(R.id.ln_facilities_villa_distance);
            distanceText = view.findViewById(R.id.txt_item_facilities_villa_distance);
            itemLayout = view.findViewById(R.id.rlt_facilities_villa_item);
            distanceRow = view.findViewById(R.id.rlt_facilities_villa_distance);
            spaceLayout = view.findViewById(R.id.rlt_facilities_space);
        }
    }

    @Override
    public FacilitiesHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FacilitiesHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_home_facilities_villa, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(FacilitiesHolder holder, int i) {

        AppUtilsKt.loadImage(holder.image, facilities.get(i).getImage(), activity);
        holder.locationText.setText(facilities.get(i).getLocation());
        // A location counts as absent when it is empty or the literal text "null", and then the
        // distance layout is hidden; both branches set visibility, so a recycled card does not
        // keep its earlier item's state.
        if ("".equals(facilities.get(i).getLocation()) || "null".equals(facilities.get(i).getLocation())) {
            holder.distanceLayout.setVisibility(View.GONE);
        } else {
            holder.distanceLayout.setVisibility(View.VISIBLE);
        }
        holder.distanceText.setText(facilities.get(i).getDistance());
        // Hides or shows the distance row and the spacer together, with the same flag for every
        // position.
        if (showDistance) {
            holder.distanceRow.setVisibility(View.VISIBLE);
            holder.spaceLayout.setVisibility(View.VISIBLE);
        } else {
            holder.distanceRow.setVisibility(View.GONE);
            holder.spaceLayout.setVisibility(View.GONE);
        }

        // A new listener is made on each bind and captures the position being bound now.
        holder.itemLayout.setOnClickListener(new FacilitiesClickListener(this, i));
    }

    @Override
    public int getItemCount() {
        return facilities.size();
    }

    /**
     * The list is kept by reference, not copied, so getItemCount follows its current size.
     */
    public FacilitiesAdapter3(List<HomeFacilitiesVilla> list, Activity activity, boolean showDistance) {

        this.facilities = list;
        this.activity = activity;
        this.showDistance = showDistance;
    }


}
