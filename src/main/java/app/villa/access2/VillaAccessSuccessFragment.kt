/*
 * Success screen of the villa access flow. It inflates its layout and hides the host activity's
 * villa access view and toolbar. Its share button and view-details button both use the same click
 * listener class, and the index 0 or 1 tells them apart.
 */
package app.villa.access2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import unnamed.VillaAccessClickListener2

class VillaAccessSuccessFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString(ARG_PARAM1)
            it.getString(ARG_PARAM2)
        }
    }

    /**
     * Casting activity to VillaAccessActivity means this fragment must be hosted by that activity,
     * or the cast throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_villa_access_success, container, false)

        (activity as VillaAccessActivity).findViewById<View>(R.id.view_villa_access).visibility = View.GONE
        (activity as VillaAccessActivity).findViewById<RelativeLayout>(R.id.rlt_villa_access_toolbar).visibility = View.GONE

        val txtAddVillaAccessToAppleWallet: Button = view.findViewById(R.id.btn_villa_access_share)
        // The listener receives this fragment and an index: 0 here for the share button, and 1
        // below for view details.
        txtAddVillaAccessToAppleWallet.setOnClickListener(VillaAccessClickListener2(0, this))

        val btnViewDetails: Button = view.findViewById(R.id.btn_view_details)
        btnViewDetails.setOnClickListener(VillaAccessClickListener2(1, this))

        return view
    }

    override fun onDetach() {
        super.onDetach()
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
    }
}
