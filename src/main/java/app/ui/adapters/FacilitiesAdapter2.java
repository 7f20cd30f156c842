/*
 * Binds a list of FacilitiesData to item_facilities rows in a RecyclerView. onCreateViewHolder
 * inflates a row, and FacilitiesViewHolder looks up its child views once per row. onBindViewHolder
 * then fills those views from the item at the bound position and attaches the click listener. The
 * listener is handed the adapter itself, so it reaches the same facilities list and activity
 * through these public fields.
 */
package app.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtilsKt;
import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.FacilitiesData;

import java.util.List;

/**
 * Facility cards with image, title, location and a coloured capacity label. Tapping one hands the
 * bound position to FacilitiesClickListener2.
 */
public final class FacilitiesAdapter2 extends RecyclerView.Adapter<FacilitiesAdapter2.FacilitiesViewHolder>
{
    public final Activity activity;
    /**
     * Held by reference, not copied; edits made elsewhere show only after a notify call on this
     * adapter.
     */
    public final List<FacilitiesData> facilities;

    public FacilitiesAdapter2(List<FacilitiesData> list, Activity activity)
    {
        this.facilities = list;
        this.activity = activity;
    }

    @Override
    public int getItemCount()
    {
        // An empty list gives zero rows, so onBindViewHolder is never called.
        return this.facilities.size();
    }

    @Override
    public FacilitiesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // attachToRoot is false because RecyclerView adds the row itself. Passing the parent still
        // lets the row's XML layout params apply.
        return new FacilitiesViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_facilities, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(FacilitiesViewHolder facilitiesViewHolder, int i)
    {
        // Each bind reads facilities.get(i) afresh, so i must be within the list's current size.
        AppUtilsKt.loadImage(facilitiesViewHolder.image, this.facilities.get(i).getImage(), this.activity);
        facilitiesViewHolder.titleText.setText(this.facilities.get(i).getTitle());
        facilitiesViewHolder.locationText.setText(this.facilities.get(i).getLocation());
        facilitiesViewHolder.capacityText.setText(this.facilities.get(i).getCapacity());
        // Color.parseColor throws IllegalArgumentException for a string it cannot read.
        // getCapacityColor must therefore give a form like "#RRGGBB" or a named colour, or binding
        // this row fails.
        facilitiesViewHolder.capacityText.setTextColor(Color.parseColor(this.facilities.get(i).getCapacityColor()));
        // A new listener per bind captures i. A recycled holder therefore carries the position it
        // was last bound to, not its first one.
        facilitiesViewHolder.container.setOnClickListener(new FacilitiesClickListener2(this, i));
    }


    public static final class FacilitiesViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView capacityText;
        public final LinearLayout container;
        public final ImageView image;
        public final TextView locationText;
        public final TextView titleText;
        /**
         * Holds the same view as the inherited itemView, as set in the constructor.
         */
        public final View itemView;

        public FacilitiesViewHolder(View view)
        {
            super(view);
            this.itemView = view;
            // The view with id img_facilities must be an ImageView, or this cast throws when the
            // holder is created.
            View findViewById = view.findViewById(R.id.img_facilities);
            this.image = (ImageView) findViewById;
            this.titleText = view.findViewById(R.id.txt_facilities_title);
            this.locationText = view.findViewById(R.id.txt_facilities_location);
            this.capacityText = view.findViewById(R.id.txt_facilities_capacity);
            this.container = view.findViewById(R.id.ln_item_facilities);
        }
    }
}
