/*
 * Drives a slide-to-confirm seek bar on the villa access fragment. While the user drags, the card
 * behind the bar turns a deeper orange as progress rises, and the thumb icon switches once
 * progress reaches 90. On release the bar snaps to 0 or 100 and swaps which of two labels is
 * shown. Reaching 100 stores the gym redeem state on the host activity and replaces the access
 * screen with the verification fragment, which is added to the back stack.
 */
package app.villa.access2

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.card.MaterialCardView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import com.galvovik.hometeamns.view.villa.access.fragment.VillaAccessFragment

class SlideSeekBarListener(private val fragment: VillaAccessFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress is divided by 100 to give the alpha of the orange tint, so a progress of 45
        // gives 0.45.
        fragment.view?.findViewById<MaterialCardView>(R.id.card_seekBar)?.setCardBackgroundColor(fragment.colorWithAlpha(R.color.orange, progress.toDouble() / 100))

        if (progress < 90) {
            seekBar.thumb = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.ic_slide_right)
        } else {
            seekBar.thumb = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.ic_slide_done)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    /**
     * A release below 90 resets the bar to 0, and a release at 90 or more jumps it to 100. For
     * example, letting go at 92 counts as finished.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (seekBar.progress < 90) {
            seekBar.progress = 0
            seekBar.thumb = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.ic_slide_right)
            fragment.view?.findViewById<TextView>(R.id.txt_seekBar)?.visibility = View.VISIBLE
            fragment.view?.findViewById<TextView>(R.id.txt_seekBar2)?.visibility = View.GONE
        } else {
            seekBar.progress = 100
            seekBar.thumb = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.ic_slide_done)
            fragment.view?.findViewById<TextView>(R.id.txt_seekBar)?.visibility = View.GONE
            fragment.view?.findViewById<TextView>(R.id.txt_seekBar2)?.visibility = View.VISIBLE
        }

        // This is read after the snap above, so it sees the snapped value rather than the raw drag
        // position.
        if (seekBar.progress == 100) {
            (fragment.activity as VillaAccessActivity).gymRedeemPending = true
            (fragment.activity as VillaAccessActivity).gymQuantity = fragment.gymQuantity

            // The flags on the activity are set before the transaction, so they are already in
            // place when the verification fragment starts.
            val fragmentManager: FragmentManager = fragment.requireActivity().supportFragmentManager

            val ft: FragmentTransaction = fragmentManager.beginTransaction()
            ft.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            );
            ft.replace(R.id.fl_villa_access, VillaVerificationFragment());
            ft.addToBackStack(null)
            ft.commit()
        }
    }
}
