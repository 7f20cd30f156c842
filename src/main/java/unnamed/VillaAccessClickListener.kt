/*
 * Handles taps for VillaAccessFragment, which sits in VillaAccessActivity's fl_villa_access
 * container. Every code that leaves the fragment first calls cancelTimers and cancelHandlers.
 * Codes 3 and 4 only ask the fragment for a villa door or pool QR code and leave the timers and
 * handlers running. Codes 0 and 6 both go back, and codes 5 and 7 both clear shareAccessPaused and
 * open ShareAccessFragment. Any other code throws NullPointerException.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.villa.access2.ViewMapFragment
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.GuestHomeActivity
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import com.galvovik.hometeamns.view.villa.access.fragment.ShareAccessFragment
import com.galvovik.hometeamns.view.villa.access.fragment.VillaAccessFragment

class VillaAccessClickListener(
    private val action: Int, private val owner: Any
) : View.OnClickListener {
    
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val context = owner as VillaAccessFragment
                context.cancelTimers()
                context.cancelHandlers()
                context.requireActivity().onBackPressed()
            }
            
            1 -> {
                val context = owner as VillaAccessFragment
                context.cancelTimers()
                context.cancelHandlers()
                val accessIntent =
                    Intent(
                        context.requireContext(), GuestHomeActivity::class.java
                    )
                // CLEAR_TASK together with NEW_TASK empties the current task before
                // GuestHomeActivity starts. GuestHomeActivity becomes the task's root, so back
                // does not return to the access screen.
                accessIntent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                context.requireActivity().startActivity(accessIntent)
            }
            
            2 -> {
                val context = owner as VillaAccessFragment
                context.cancelTimers()
                context.cancelHandlers()
                // The PDF value comes from the activity and is passed to ViewMapFragment under
                // PDF_PARAM. The map replaces this fragment and goes on the back stack, so back
                // returns to the access screen.
                val pdf = (context.activity as VillaAccessActivity).pdf
                val pdfFragment = ViewMapFragment()
                val bundle = Bundle()
                bundle.putString("PDF_PARAM", pdf)
                pdfFragment.arguments = bundle
                context.requireActivity().supportFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                    )
                    replace(R.id.fl_villa_access, pdfFragment)
                    addToBackStack(null)
                }.commit()
            }
            
            3 -> {
                val context = owner as VillaAccessFragment
                // The QR requests keep the fragment on screen, so, unlike the other codes, they do
                // not stop its timers or handlers.
                context.requestVillaDoorQrCode()
            }
            
            4 -> {
                val context = owner as VillaAccessFragment
                context.requestPoolQrCode()
            }
            
            5 -> {
                // shareAccessPaused is set to false before the timers and handlers stop.
                // ShareAccessFragment then replaces this fragment with a back stack entry, and
                // code 7 runs exactly the same steps.
                val context = owner as VillaAccessFragment
                (context.activity as VillaAccessActivity).shareAccessPaused = false
                context.cancelTimers()
                context.cancelHandlers()
                context.requireActivity().supportFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                    )
                    replace(R.id.fl_villa_access, ShareAccessFragment())
                    addToBackStack(null)
                }.commit()
            }
            
            6 -> {
                val context = owner as VillaAccessFragment
                context.cancelTimers()
                context.cancelHandlers()
                context.requireActivity().onBackPressed()
            }
            
            7 -> {
                val context = owner as VillaAccessFragment
                (context.activity as VillaAccessActivity).shareAccessPaused = false
                context.cancelTimers()
                context.cancelHandlers()
                context.requireActivity().supportFragmentManager.beginTransaction().apply {
                    setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right
                    )
                    replace(R.id.fl_villa_access, ShareAccessFragment())
                    addToBackStack(null)
                }.commit()
            }
            
            else -> throw NullPointerException()
        }
    }
    
}
