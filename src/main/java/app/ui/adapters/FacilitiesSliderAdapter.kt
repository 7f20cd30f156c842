/*
 * Shows one slider page per entry in imageUrls, loading each URL into the page's ImageView through
 * loadImage with the given activity. The page count equals the URL count, so an empty list shows
 * no pages, and changes to the list reach the view only after a notify call.
 */
package app.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;

import app.util.loadImage;

class FacilitiesSliderAdapter(val activity: Activity, val imageUrls : MutableList<String>) : RecyclerView.Adapter<FacilitiesSliderAdapter.FacilitiesSliderViewHolder>()
{
    class FacilitiesSliderViewHolder(view : View) : RecyclerView.ViewHolder(view)
    {
        val root = view
        val image : ImageView = view.findViewById(R.id.img_facilities_detail_slider)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FacilitiesSliderViewHolder
    {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.facilities_detail_slider, parent, false)

        return FacilitiesSliderViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: FacilitiesSliderViewHolder, position: Int)
    {
        // The position indexes imageUrls directly, so page n always shows the nth URL.
        holder.image.loadImage(imageUrls[position], activity)
    }

    override fun getItemCount(): Int
    {
        return imageUrls.size
    }
}
