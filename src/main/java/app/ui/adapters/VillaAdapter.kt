/*
 * Binds villas to cards with a title, location, price, image and an optional promo badge. Tapping
 * a card replaces the fl_villa container with a VillaFacilitiesFragment for that villa's id and
 * adds the change to the back stack. When viewMode is 3, the card also gets a row of amenity
 * icons: each amenity id is matched against the amenities list, and the row is padded with blank
 * slots up to four.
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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.AmenitiesData;
import com.galvovik.hometeamns.models.VillaData;

import app.ui.villa.VillaFacilitiesFragment;
import app.util.dpToPx;
import app.util.loadImage;
import app.util.loadImageBase64;
import kotlinx.android.synthetic.main.item_card_icon.view.*;

class VillaAdapter(val villas : MutableList<VillaData>, val amenities : MutableList<AmenitiesData>, val fragmentManager : FragmentManager, val activity: Activity, val viewMode : Int) : RecyclerView.Adapter<VillaAdapter.VillaViewHolder>()
{
    class VillaViewHolder(view : View) : RecyclerView.ViewHolder(view)
    {
        val root = view
        val image : ImageView = view.findViewById(R.id.img_vertical)
        val titleText : TextView = view.findViewById(R.id.txt_vertical_title)
        val locationText : TextView = view.findViewById(R.id.txt_card_location)
        val priceText : TextView = view.findViewById(R.id.txt_vertical_price)
        val cardContainer : RelativeLayout = view.findViewById(R.id.rlt_card_vertical2)
        val iconsContainer : LinearLayout = view.findViewById(R.id.ln_card_icon)
        val promoCard : CardView = view.findViewById(R.id.card_promotion)
        val promoText : TextView = view.findViewById(R.id.txt_card_promotion)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VillaViewHolder
    {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_card_vertical2, parent, false)

        return VillaViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: VillaViewHolder, position: Int)
    {
        holder.titleText.text = villas[position].title
        holder.locationText.text = villas[position].location
        // A price of -1.0 shows "$-"; any other price gets two decimals, e.g. 1234.5 gives
        // "$1234.50", and the decimal separator follows the default locale.
        holder.priceText.text = if(villas[position].price == -1.0)
        {
            "$-"
        } else
        {
            "$${String.format("%.2f", villas[position].price)}"
        }
        holder.image.loadImage(villas[position].imageURL, activity)
        holder.cardContainer.setOnClickListener {
            val fragment = VillaFacilitiesFragment.newInstance(villas[position].id)
            // The first pair animates the forward replace, and the second pair animates popping
            // back from the back stack.
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(R.id.fl_villa, fragment).addToBackStack(null).commit()
        }

        // only view mode 3 shows the amenity icons
        if(viewMode == 3)
        {
            holder.iconsContainer.visibility = View.VISIBLE
            holder.promoCard.visibility = View.GONE

            // Recycled holders still hold the icons from their previous villa, so clearing them
            // first keeps icons from piling up.
            holder.iconsContainer.removeAllViews()
            val villaAmenityIDs = villas[position].amenities

            for(i in villaAmenityIDs.indices)
            {
                // Inflating with a null root drops the layout's own params, which is why params
                // are set by hand below.
                val layout = activity.layoutInflater.inflate(R.layout.item_card_icon, null, false)

                // find returns the first amenity with a matching id; an unknown id leaves the slot
                // without an icon, but the slot is still added.
                val amenity = amenities.find { it.id == villaAmenityIDs[i] }
                amenity?.let {
                    layout.img_card_icon.loadImageBase64(amenity.icon)
                }

                val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)

                // Weight 1 on every slot splits the row width evenly between all slots.
                lp.weight = 1.0f
                layout.ln_item_card_icon.layoutParams = lp
                holder.iconsContainer.addView(layout)
            }

            // pad the row with empty slots up to four icons
            if(villaAmenityIDs.size < 4)
            {
                // E.g. two amenities add two blank 30dp slots, so the real icons keep the width
                // they would have in a four-icon row; five or more get no padding.
                val prevItems = villaAmenityIDs.size

                for(i in prevItems until 4)
                {
                    val layout = LinearLayout(activity)
                    val lp = LinearLayout.LayoutParams(30.dpToPx(), 30.dpToPx())
                    lp.weight = 1f
                    layout.layoutParams = lp
                    holder.iconsContainer.addView(layout)
                }
            }
        } else
        {
            holder.iconsContainer.visibility = View.GONE
        }

        // An empty promo hides the badge; the text is set either way.
        if(villas[position].promo != "")
        {
            holder.promoCard.visibility = View.VISIBLE
        } else
        {
            holder.promoCard.visibility = View.GONE
        }

        holder.promoText.text = villas[position].promo
    }

    override fun getItemCount(): Int
    {
        return villas.size
    }
}
