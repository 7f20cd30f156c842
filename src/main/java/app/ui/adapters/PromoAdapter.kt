/*
 * Shows promotions in a RecyclerView, one card per PromoData with its title, HTML description,
 * image and promo code. Each bind decides whether the code and its copy button appear: only when
 * SharedPrefManager reports a login and the stored user type is "member", in any letter case.
 * Tapping copy logs the code to analytics, puts it on the clipboard and shows a confirmation card.
 * The card is hidden one second after the next layout pass of the window. Tapping the card opens
 * PromotionDetailActivity with the item's title, id, category and deal type as extras.
 */
package app.ui.adapters

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.storage.SharedPrefManager
import app.util.loadImage
import app.util.logPromoCodeCopied
import com.galvovik.hometeamns.utility.getSharedUserTypeDesc
import app.util.setHtmlText
import com.google.firebase.analytics.FirebaseAnalytics
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.PromoData
import com.galvovik.hometeamns.utility.getSharedUserTypeDesc
import com.galvovik.hometeamns.view.promotion.PromotionDetailActivity
import java.util.Locale

/**
 * There is a single view type, so every row is a PromoViewHolder; analytics may be null and is
 * passed to logPromoCodeCopied as given.
 */
class PromoAdapter(
    val items: List<PromoData>,
    val activity: Activity,
    val analytics: FirebaseAnalytics?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Looks up all child views once per inflated row, so binding a recycled row needs no further
     * findViewById calls.
     */
    class PromoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val cardPromo: CardView = view.findViewById(R.id.card_fm_horizontal)
        val titleText: TextView = view.findViewById(R.id.txt_title)
        val contentText: TextView = view.findViewById(R.id.txt_content)
        val promoCodeText: TextView = view.findViewById(R.id.txt_promo_code)
        val useText: TextView = view.findViewById(R.id.txt_use_promo)
        val promoImage: ImageView = view.findViewById(R.id.img_promotion)
        val promoCodeLayout: RelativeLayout = view.findViewById(R.id.rlt_promo_code)
        val copyLayout: RelativeLayout = view.findViewById(R.id.rlt_promo_copy)
        val copySuccessCard: CardView = view.findViewById(R.id.card_copy_success)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The parent is passed so the row's layout params apply, and attachToParent is false
        // because RecyclerView attaches rows itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_layout_promo, parent, false)
        return PromoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates PromoViewHolder.
        val viewHolder = holder as PromoViewHolder
        viewHolder.titleText.text = items[position].title
        viewHolder.contentText.setHtmlText(items[position].desc)
        viewHolder.promoCodeText.text = items[position].promo
        viewHolder.promoImage.loadImage(
            items[position].imageURL,
            activity
        )

        // Both branches set visibility because rows are reused and the previous item may have
        // hidden the description.
        if (items[position].desc == "") {
            viewHolder.contentText.visibility = View.GONE
        } else {
            viewHolder.contentText.visibility = View.VISIBLE
        }

        // A new timestamp is captured by each bind's listener, so rebinding resets it. It starts
        // at 0, so the first tap always passes. Example: a tap at 5000 ms is kept, one at 5600 is
        // dropped (600 < 1000), and one at 6100 is kept.
        var mLastClickTime: Long = 0
        viewHolder.copyLayout.setOnClickListener {
            // Ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return@setOnClickListener
            }
            mLastClickTime = SystemClock.elapsedRealtime()
            // The code is read back from the TextView, which holds items[position].promo from this
            // bind.
            logPromoCodeCopied(
                analytics,
                viewHolder.promoCodeText.text.toString()
            )

            val clipboard =
                activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "promoCode" is only the clip's label; the copied content is the code text.
            val clip = ClipData.newPlainText(
                "promoCode",
                viewHolder.promoCodeText.text.toString()
            )
            clipboard.setPrimaryClip(clip)
            viewHolder.copySuccessCard.visibility = View.VISIBLE

            // The hide is not scheduled right away but from the next global layout of the whole
            // window, which the newly shown card triggers.
            activity.window.decorView.rootView.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself first so it runs once per copy; left
                        // attached, every later layout would post another hide.
                        activity.getWindow().getDecorView().getRootView()
                            .getViewTreeObserver().removeOnGlobalLayoutListener(this)
                        // Handler() binds to the current thread's looper, the main thread here,
                        // since layout callbacks run there.
                        val handler = Handler()
                        handler.postDelayed({
                            // The hide only acts if the card is still showing when the second has
                            // passed.
                            if (viewHolder.copySuccessCard.visibility == View.VISIBLE) {
                                viewHolder.copySuccessCard.visibility = View.GONE
                            }
                        }, 1000.toLong())
                    }
                })
        }

        // Login and user type are read from storage on every bind, and both branches set
        // visibility because rows are recycled.
        if (SharedPrefManager.getInstance(activity).isLoggedIn()
            && getSharedUserTypeDesc(activity).lowercase(Locale.ENGLISH) == "member"
        ) {
            viewHolder.useText.visibility = View.VISIBLE
            viewHolder.promoCodeLayout.visibility = View.VISIBLE
            viewHolder.copyLayout.visibility = View.VISIBLE
        } else {
            viewHolder.useText.visibility = View.GONE
            viewHolder.promoCodeLayout.visibility = View.GONE
            viewHolder.copyLayout.visibility = View.GONE
        }

        // The click uses the position captured at bind time to pick the item whose extras are
        // sent.
        viewHolder.cardPromo.setOnClickListener {
            val intent = Intent(activity, PromotionDetailActivity::class.java)

            intent.putExtra(
                "title",
                items[position].title
            )

            intent.putExtra(
                "id",
                items[position].id
            )

            intent.putExtra(
                "category",
                items[position].category
            )

            intent.putExtra(
                "dealType",
                items[position].dealType
            )

            activity.startActivity(intent)
        }
    }
}
