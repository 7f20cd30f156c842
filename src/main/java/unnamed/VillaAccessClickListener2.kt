/*
 * Handles two actions on the villa access success screen, with owner cast to
 * VillaAccessSuccessFragment. Kind 0 replaces the villa access container with ShareAccessFragment
 * and keeps the success screen on the back stack, so a back press returns to it. Kind 1 writes two
 * GlobalApp values and then finishes the host activity.
 */
package unnamed

import android.view.View
import app.villa.access2.VillaAccessSuccessFragment
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import com.galvovik.hometeamns.view.villa.access.fragment.ShareAccessFragment

class VillaAccessClickListener2(val kind: Int, val owner: Any) : View.OnClickListener{
    override fun onClick(v: View?) {
        when(kind) {
            0 -> {
                owner as VillaAccessSuccessFragment
                owner.requireActivity().supportFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right)
                    replace(R.id.fl_villa_access, ShareAccessFragment())
                    addToBackStack(null)
                }.commit()
            }
            1 -> {
                GlobalApp.locationReady = true
                owner as VillaAccessSuccessFragment
                // villaId is read from the host activity and stored in GlobalApp before finish is
                // called on that activity.
                GlobalApp.apiBaseUrl = (owner.activity as VillaAccessActivity).villaId
                owner.requireActivity().finish()
            }
            else -> throw NullPointerException()
        }
    }
}
