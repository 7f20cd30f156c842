/*
 * These two callbacks serve PromotionsDealsFragment. One turns the deals reply into screen updates
 * or alerts. The other opens a group's category list on top of the deals screen.
 */
package promotion.deals

import android.view.View
import com.android.volley.VolleyError
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.PromotionCardGroup
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.view.promotion.fragment.PromotionListFragment
import org.json.JSONException
import org.json.JSONObject

/** The /deals_promo_voucher/v5 reply of [PromotionsDealsFragment]: the deal groups are shown. */
class PromoDealResponseHandler(private val fragment: PromotionsDealsFragment, private val view: View) : (String, String?, VolleyError?) -> Unit {
    override fun invoke(result: String, response: String?, error: VolleyError?) {
        // Failed requests and empty bodies end here with no message.
        if (result != "success" || response == null) return
        try {
            val json = JSONObject(response)
            // A reply without "is_success" counts as failed. A good reply is drawn only while the
            // fragment is still attached.
            if (!json.optBoolean("is_success")) showDismissableAlert(fragment.activity, "", json.optString("response_message"))
            else if (fragment.isAdded) PromotionsDealsFragment.handlePromoDealResponse(fragment, view, json)
        } catch (e: JSONException) {
            showDismissableAlert(fragment.activity, "", fragment.getString(R.string.general_api_error_message))
        }
    }
}

/** A group's header opens the group's category list. */
class PromoGroupClickHandler(private val fragment: PromotionsDealsFragment) : (PromotionCardGroup) -> Unit {
    override fun invoke(group: PromotionCardGroup) {
        // The list is added over fl_promotions_deals rather than replacing it, and it is kept on
        // the back stack, so Back removes it and shows the deals again with the reverse slide.
        fragment.requireActivity().supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
            .add(R.id.fl_promotions_deals, PromotionListFragment.newInstance(group.id, group.name))
            .addToBackStack(null)
            .commit()
    }
}
