/*
 * Binds card groups into a feed where each row shows either a sized ad image or one of three
 * nested item lists. onBindViewHolder reads the group at the bound position and hides the layout
 * the other kind uses. For ad groups with several ads, it starts a CardGroupAdsRotation that loops
 * on main-thread handlers every five seconds. Every handler created for this is kept in handlers,
 * so the owner can stop all rotations through releaseHandlers. Clicks on a row's title area go to
 * onItemClickListener with the group at the holder's current adapter position.
 */
package app.ui.adapters

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.loadImage
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.CardGroup
import kotlin.jvm.internal.Ref

class CardGroupAdapter(cardGroups: List<CardGroup>, fragmentManager: FragmentManager, activity: Activity) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val cardGroups = cardGroups
    val activity = activity
    val fragmentManager = fragmentManager
    /**
     * Set by the owner after construction; while it is null, title clicks do nothing.
     */
    var onItemClickListener: ((CardGroup) -> Unit)? = null
    /**
     * Collects every rotation handler from every bind. Nothing in this class removes entries, so
     * releaseHandlers also reaches handlers from earlier binds.
     */
    val handlers: MutableList<Handler> = mutableListOf()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            CardGroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_card_group, parent, false))

    override fun getItemCount(): Int = cardGroups.size

    /**
     * Each branch hides the container the other branch uses, because holders are recycled between
     * groups of different kinds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CardGroupViewHolder).run {
            titleText.text = cardGroups[position].name
            if (cardGroups[position].hasAds) {
                cardContainer.visibility = View.GONE
                val metrics = DisplayMetrics()
                // The screen metrics come from the activity's display on API 30 and later, and
                // from the window manager's default display below that. They are used only to size
                // the ad image.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    activity.display?.getRealMetrics(metrics)
                } else {
                    @Suppress("DEPRECATION")
                    val display = activity.windowManager
                    display.defaultDisplay.getMetrics(metrics)
                }

                // left and right margins around the ad image, in pixels
                val moreLeft = 140
                val moreRight = 140
                // For example, a screen 1080 px wide gives 1080 - 140 - 140 = 800 px.
                val width = (metrics.widthPixels) - moreLeft - moreRight
                var height: Int
                // The height keeps the ad's aspect ratio. With adsWidth 1200 and adsHeight 600 the
                // ratio is 2.0, so 800 / 2.0 gives 400 px. If either dimension is not positive,
                // the image's layout params are left unchanged.
                if (cardGroups[position].adsWidth > 0 && cardGroups[position].adsHeight > 0) {
                    height = (width / (cardGroups[position].adsWidth.toDouble() / cardGroups[position].adsHeight.toDouble())).toInt()
                    adsImage.layoutParams.width = width
                    adsImage.layoutParams.height = height
                }

                if (cardGroups[position].ads.size > 0) {
                    // The index is a mutable box, so the rotation runnable can advance it between
                    // posts. Each bind starts again at the first ad.
                    val index: Ref.IntRef = Ref.IntRef()
                    index.element = 0
                    adsImage.visibility = View.VISIBLE
                    adsImage.loadImage(cardGroups[position].ads[index.element].image, activity)

                    // rotate through the ads when there is more than one
                    if (cardGroups[position].ads.size > 1) {
                        // handler makes the first rotation post after five seconds, and h is the
                        // handler the rotation reposts itself on after that. Both are tracked, so
                        // releaseHandlers cancels a pending first post as well as the running
                        // loop.
                        val h = Handler(Looper.getMainLooper())
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed(CardGroupAdsRotation(this@CardGroupAdapter, index, position, holder, h), 5000)
                        handlers.add(handler)
                        handlers.add(h)
                    }
                }
            } else {
                cardContainer.visibility = View.VISIBLE
                adsImage.visibility = View.GONE
                // displayType 1 gives a horizontal list, 2 a vertical list, and any other value a
                // two-column grid. Each branch makes exactly one of the four recyclers visible and
                // gives it a new layout manager and adapter over the group's items.
                when (cardGroups[position].displayType) {
                    1 -> {
                        verticalRecycler.visibility = View.GONE
                        horizontalRecycler.visibility = View.VISIBLE
                        gridRecycler.visibility = View.GONE
                        vertical2Recycler.visibility = View.GONE
                        horizontalRecycler.layoutManager = LinearLayoutManager(
                                horizontalRecycler.context,
                                LinearLayoutManager.HORIZONTAL, false
                        )
                        horizontalRecycler.adapter =
                                FrontLineAdapter2(cardGroups[position].items, fragmentManager, activity)
                    }
                    2 -> {
                        verticalRecycler.visibility = View.VISIBLE
                        horizontalRecycler.visibility = View.GONE
                        gridRecycler.visibility = View.GONE
                        vertical2Recycler.visibility = View.GONE
                        verticalRecycler.layoutManager = LinearLayoutManager(verticalRecycler.context)
                        verticalRecycler.adapter = ArticleAdapter(cardGroups[position].items, fragmentManager, activity)
                    }
                    else -> {
                        verticalRecycler.visibility = View.GONE
                        horizontalRecycler.visibility = View.GONE
                        gridRecycler.visibility = View.VISIBLE
                        vertical2Recycler.visibility = View.GONE
                        gridRecycler.layoutManager = GridLayoutManager(gridRecycler.context, 2)
                        gridRecycler.adapter = FrontLineAdapter(cardGroups[position].items, fragmentManager, activity)
                    }
                }
            }
        }

    }

    /**
     * Removes all pending callbacks and messages from each tracked handler, which stops every ad
     * rotation. The list itself is kept, so this can be called more than once.
     */
    fun releaseHandlers() {
        for (i in 0 until handlers.size) {
            handlers[i].removeCallbacksAndMessages(null)
        }
    }

    inner class CardGroupViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val titleText: TextView = itemView.findViewById(R.id.txt_fm_group_title)
        val titleContainer: RelativeLayout = itemView.findViewById(R.id.rlt_fm_group_view)
        val verticalRecycler: RecyclerView = itemView.findViewById(R.id.recycler_group_fm_vertical)
        val horizontalRecycler: RecyclerView = itemView.findViewById(R.id.recycler_group_fm_horizontal)
        val gridRecycler: RecyclerView = itemView.findViewById(R.id.recycler_group_fm_grid)
        val vertical2Recycler: RecyclerView = itemView.findViewById(R.id.recycler_group_fm_vertical2)
        val adsImage: ImageView = itemView.findViewById(R.id.img_fm_ads)
        val cardContainer: RelativeLayout = itemView.findViewById(R.id.rlt_card_group)

        init {
            titleContainer.setOnClickListener {
                // This uses the holder's position at click time rather than the position it was
                // bound with. It ignores clicks while the holder has no adapter position.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) onItemClickListener?.invoke(cardGroups[position])
            }
        }

    }
}
