/*
 * Shows one row per amenity id and matches each id to a separate list of amenity records when the
 * row is bound. onCreateViewHolder inflates the row layout, and the holder looks up its icon and
 * name views once. onBindViewHolder then searches the records for the id at the bound position and
 * fills those views, or blanks them when nothing matches. The row count follows the id list, not
 * the record list, so an id with no matching record still takes up a row.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.AmenitiesData;

import java.util.Iterator;
import java.util.List;

import app.util.AppUtilsKt;

public final class AmenitiesAdapter extends RecyclerView.Adapter {
   /**
    * Ids to show, in row order; its size is the item count.
    */
   public final List<Integer> amenityIds;
   /**
    * Lookup records; they are searched by id on each bind and never indexed by position.
    */
   public final List<AmenitiesData> amenities;

   @Override
   public int getItemCount() {
      return this.amenityIds.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      AmenitiesAdapter.AmenitiesViewHolder holder1 =(AmenitiesAdapter.AmenitiesViewHolder)holder;
      // Linear search: the first record whose getId equals the id at this position wins, so
      // duplicate ids among the records resolve to the earliest one. Every bind walks the record
      // list again.
      Iterator<AmenitiesData> iterator = this.amenities.iterator();

      Object found;
      while(true) {
         if (iterator.hasNext()) {
            Object element = iterator.next();
            if (((AmenitiesData)element).getId() != ((Number)this.amenityIds.get(position)).intValue()) {
               continue;
            }

            found = element;
            break;
         }

         // Reached only when the iterator runs out without a match.
         found = null;
         break;
      }

      AmenitiesData amenity = (AmenitiesData)found;
      if (amenity != null) {
         AppUtilsKt.loadImageBase64(holder1.iconView, amenity.getIcon());
         holder1.nameView.setText(amenity.getName());
      } else {
         // Holders are reused, so an unmatched id must clear the icon and text left over from an
         // earlier row.
         holder1.iconView.setImageBitmap(null);
         holder1.iconView.setImageResource(0);
         holder1.nameView.setText((CharSequence)"");
      }

   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_amenities, parent, false);
      return (AmenitiesAdapter.AmenitiesViewHolder)(new AmenitiesAdapter.AmenitiesViewHolder(view));
   }

   public AmenitiesAdapter(List<Integer> list, List<AmenitiesData> amenities, Activity activity) {
      super();
      this.amenityIds = list;
      this.amenities = amenities;
   }

   public static final class AmenitiesViewHolder extends RecyclerView.ViewHolder {
      public final View rootView;
      public final ImageView iconView;
      public final TextView nameView;

      public AmenitiesViewHolder(View view) {

         super(view);
         this.rootView = view;
         View child = this.rootView.findViewById(R.id.img_amenities_item);
         this.iconView = (ImageView)child;
         child = this.rootView.findViewById(R.id.txt_amenities_item);
         this.nameView = (TextView)child;
      }
   }
}
