/*
 * Lists upgrade packages as radio-style rows that show the title, years and price, with a checked
 * or unchecked radio icon taken from isSelected. A tap hands the tapped package to onItemClick.
 * The adapter never changes isSelected itself, so the caller must update the flags and notify the
 * adapter before the icons change.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovik.hometeamns.R;
import com.galvovik.hometeamns.models.UpgradePackage;

class UpgradeAdapter(val packages : MutableList<UpgradePackage>) : RecyclerView.Adapter<UpgradeAdapter.UpgradeViewHolder>()
{
    class UpgradeViewHolder(view : View) : RecyclerView.ViewHolder(view)
    {
        val root = view
        val container : LinearLayout = view.findViewById(R.id.ln_upgrade_corporate)
        val titleText : TextView = view.findViewById(R.id.txt_upgrade_corporate_item_title)
        val contentText : TextView = view.findViewById(R.id.txt_upgrade_corporate_item_content)
        val radioIcon : ImageView = view.findViewById(R.id.img_upgrade_corporate_radio)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpgradeViewHolder
    {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_upgrade_corporate, parent, false)

        return UpgradeViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: UpgradeViewHolder, position: Int)
    {
        holder.titleText.text = packages[position].title
        // Years and price are joined as written, e.g. years 2 and price 150 give "2 / 150".
        holder.contentText.text = "${packages[position].years} / ${packages[position].price}"
        holder.radioIcon.setImageResource(if(packages[position].isSelected) R.drawable.ic_radio_checked else R.drawable.ic_radio_unchecked)

        // The lambda captures the bind-time position, and rebinding replaces it with a new one.
        holder.container.setOnClickListener {
            onItemClick?.invoke(packages[position])
        }
    }

    override fun getItemCount(): Int
    {
        return packages.size
    }

    /**
     * While null, the safe call turns taps into no-ops; set it before the list is shown.
     */
    var onItemClick : ((UpgradePackage) -> Unit)? = null
}
