/*
 * Routes clicks on the payment-confirmation screen by the action code given at construction.
 * Action 0 resets the host activity's voucher lists and reloads e-wallet vouchers, and action 1
 * assembles the collected registration pages into one request and posts it. The target must be a
 * ConfirmPaymentFragment whose activity is a RegistrationActivity, because all state is read from
 * the fragment's page parameters and from that host.
 */
package unnamed

import android.view.View
import app.network.ApiClient
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import com.galvovik.hometeamns.view.registration.fragment.ConfirmPaymentFragment
import com.galvovik.hometeamns.view.registration.fragment.PostRegistrationHomeTeamCallback
import org.json.JSONObject

/**
 * Click handler shared by the buttons of [ConfirmPaymentFragment]; [action] selects which button was clicked.
 */
class ConfirmPaymentClickListener(
    val action : Int,
    val target : Any,
) : View.OnClickListener {
    override fun onClick(view: View?) {

        when(action) {
            // Both lists are emptied before loading, so the reload starts with no vouchers and
            // none applied.
            0 -> {
                ((target as ConfirmPaymentFragment).activity as RegistrationActivity).voucherList.clear()
                ((target as ConfirmPaymentFragment).activity as RegistrationActivity).appliedVouchers.clear()
                (target as ConfirmPaymentFragment).loadEWalletVouchers()
            }

            1->{
                val currentFragment = target as ConfirmPaymentFragment
                // Pages one to three must all be present, and page four may be missing only when
                // the activity is locked. If any check fails, the click does nothing.
                if (currentFragment.pageOneParams != null && currentFragment.pageTwoParams != null && currentFragment.pageThreeParams != null && (currentFragment.pageFourParams != null || (currentFragment.activity as RegistrationActivity).isLocked)) {
                    val paramsPage1 = JSONObject(currentFragment.pageOneParams.toString())
                    val paramsPage2 = JSONObject(currentFragment.pageTwoParams.toString())
                    val personalInfoViewData = paramsPage2.getJSONObject("personalInfoViewData")

                    val paramsPage3 = JSONObject(currentFragment.pageThreeParams.toString())
                    val communicationViewData = paramsPage3.getJSONObject("communicationViewData")

                    // A locked activity sends an empty page-four object instead of reading
                    // pageFourParams.
                    val paramsPage4 = if ((currentFragment.activity as RegistrationActivity).isLocked) {
                        JSONObject()
                    } else {
                        JSONObject(currentFragment.pageFourParams.toString())
                    }

                    val apiClient = ApiClient(currentFragment.activity)
                    val params = currentFragment.buildRegistrationParams(paramsPage1, personalInfoViewData, communicationViewData, paramsPage4, false)
                    // The post is sent without a token, and the reply goes to a
                    // PostRegistrationHomeTeamCallback that holds this fragment.
                    apiClient.post(null, "/register/mobile", true, params, false, true, PostRegistrationHomeTeamCallback(currentFragment))
                }
            }

            else -> throw NullPointerException()
        }
    }
}
