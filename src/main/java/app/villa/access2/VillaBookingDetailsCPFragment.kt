/*
 * Confirm-payment screen for a villa booking. onCreateView sets up the host activity's title and
 * toolbar and stores the transaction reference from the arguments on the activity. It then posts
 * that reference to /payment/get_summary with either the stored token or the guest token, and the
 * reply fills in the name, subtotal, totals and two recycler lists. The Terms & Conditions link
 * opens the inventory PDF and records that the terms were viewed, so that onResume ticks the
 * checkbox. completePayment posts the same reference to /payment/complete_payment, and bindSummary
 * renders a summary reply the same way the first request does.
 */
package app.villa.access2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClient
import app.network.AppCallback
import app.network.asCompletionHandler
import app.storage.SharedPrefManager
import app.ui.adapters.FacilitiesCpAdapter
import app.util.makeTextLinks
import app.util.setHtmlText
import com.galvovik.hometeamns.GlobalApp
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FacilitiesCPData
import com.galvovik.hometeamns.view.PDFActivity
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import org.json.JSONObject

class VillaBookingDetailsCPFragment : Fragment() {
    /**
     * Holds the transaction reference from the arguments. onCreateView copies it to the activity's
     * errorMessage, and both payment requests send it from there as transaction_ref_no.
     */
    var param1: String? = null
    /**
     * URL handed to PDFActivity when the Terms & Conditions link is tapped.
     */
    private var inventoryPdfUrl: String? = null
    /**
     * Becomes true once the terms link is tapped and is never reset. onResume uses it to tick the
     * checkbox.
     */
    private var termsChecked = false

    /**
     * -1.0 means not yet loaded or missing from the reply. Each summary reply overwrites both
     * totals.
     */
    var grossTotal = -1.0
    var netTotal = -1.0

    /**
     * Rows behind the two recyclers. Each adapter is given the same list instance that these
     * fields hold.
     */
    val confirmItems = ArrayList<FacilitiesCPData>()
    val discountItems = ArrayList<FacilitiesCPData>()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(PARAM1)
            inventoryPdfUrl = it.getString(INVENTORY_PDF)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_villa_booking_details_cp, container, false)

        (activity as VillaAccessActivity).findViewById<TextView>(R.id.txt_villa_access_title).setText(requireActivity().getString(R.string.confirm_payment))
        (activity as VillaAccessActivity).findViewById<View>(R.id.view_villa_access).visibility = View.GONE
        (activity as VillaAccessActivity).findViewById<RelativeLayout>(R.id.rlt_villa_access_toolbar).visibility = View.VISIBLE

        (activity as VillaAccessActivity).errorMessage = param1.toString()
        view.findViewById<TextView>(R.id.txt_confirm_payment_type).text = getString(R.string.villa_booking)

        view.findViewById<RelativeLayout>(R.id.rlt_confirm_payment_note).visibility = View.VISIBLE
        view.findViewById<CardView>(R.id.card_confirm_payment_terms).visibility = View.VISIBLE

        view.findViewById<RelativeLayout>(R.id.btn_make_payment).setOnClickListener(
            ConfirmTermsListener(this, view)
        )

        val apiClient = ApiClient(activity)
        // Guests use their own access token instead of the stored one
        var token: String? = SharedPrefManager.getInstance(requireContext()).accessToken
        var isGuest = false
        // Only the exact module value "guest" switches to the guest token.
        if ((activity as VillaAccessActivity).module == "guest") {
            token = (activity as VillaAccessActivity).guestAccessToken
            isGuest = true
        }
        val params: HashMap<String, String?> = HashMap()
        // errorMessage was set from param1 a few lines above, so a missing argument is sent as the
        // text "null".
        params["transaction_ref_no"] = (activity as VillaAccessActivity).errorMessage
        // Only onSuccess acts on the reply. onError is empty, so a failed request leaves both
        // totals at -1.0 and the lists as they were.
        apiClient.post(token, "/payment/get_summary", true, params, false, true, object : AppCallback {
            override fun onSuccess(response: JSONObject) {
                // Both lists and adapters are cleared first so that a repeated reply does not
                // append to rows from an earlier one.
                confirmItems.clear()
                discountItems.clear()

                // The view is looked up again inside the callback because the reply can arrive
                // after the fragment's view is gone. Each lookup after this is null-safe for that
                // reason.
                val fragmentView = this@VillaBookingDetailsCPFragment.view
                fragmentView?.findViewById<RecyclerView>(R.id.recycler_confirm_payment)?.adapter = null
                fragmentView?.findViewById<RecyclerView>(R.id.recycler_discount)?.adapter = null

                val data = response.optJSONObject("data")
                if (data != null) {
                    val name = data.optString("name")

                    // A missing key falls back to the -1.0 marker rather than 0.
                    netTotal = data.optDouble("net_total", -1.0)
                    grossTotal = data.optDouble("gross_total", -1.0)

                    fragmentView?.findViewById<TextView>(R.id.txt_confirm_payment_name)?.text = name

                    // Totals are shown with two decimals, so a gross_total of 12.5 shows as
                    // "$12.50", and the -1.0 marker shows as "$-".
                    fragmentView?.findViewById<TextView>(R.id.txt_subtotal)?.text = if (grossTotal != -1.0) ("$" + "%.2f".format(grossTotal)) else "$-"

                    fragmentView?.findViewById<TextView>(R.id.txt_total_payment)?.text = if (netTotal != -1.0) ("$" + "%.2f".format(netTotal)) else "$-"
                    fragmentView?.findViewById<TextView>(R.id.txt_total_price_bottom)?.text = if (netTotal != -1.0) ("$" + "%.2f".format(netTotal)) else "$-"

                    // Any negative total hides the payment button, not just the -1.0 marker, while
                    // a total of zero keeps it visible.
                    if (netTotal < 0) {
                        fragmentView?.findViewById<RelativeLayout>(R.id.btn_make_payment)?.visibility = View.GONE
                    } else {
                        fragmentView?.findViewById<RelativeLayout>(R.id.btn_make_payment)?.visibility = View.VISIBLE
                    }

                    val items = data.optJSONArray("items")

                    // If the items array is missing, the recycler is not set up, so its adapter
                    // stays null from the clearing step above.
                    if (items != null) {
                        for (i in 0 until items.length()) {
                            val item = items.optJSONObject(i)
                            val title = item.optString("title")
                            val content = item.optString("content")

                            // Each entry's title and content become one row, and a missing field
                            // becomes an empty string.
                            confirmItems.add(FacilitiesCPData(title, content))
                        }

                        val recycler: RecyclerView? = fragmentView?.findViewById(R.id.recycler_confirm_payment)
                        if (recycler != null) {
                            (recycler as RecyclerView).layoutManager = LinearLayoutManager(
                                recycler.context
                            )
                            (recycler as RecyclerView).adapter = FacilitiesCpAdapter(confirmItems)
                        }
                    }

                    val discounts = data.optJSONArray("discount_items")

                    // Same handling as items, but for discount_items and the discount recycler.
                    if (discounts != null) {
                        for (i in 0 until discounts.length()) {
                            val discount = discounts.optJSONObject(i)
                            val title = discount.optString("title")
                            val content = discount.optString("content")

                            discountItems.add(FacilitiesCPData(title, content))
                        }

                        val recycler2: RecyclerView? = fragmentView?.findViewById(R.id.recycler_discount)

                        if (recycler2 != null) {
                            (recycler2 as RecyclerView).layoutManager = LinearLayoutManager(
                                recycler2.context
                            )
                            (recycler2 as RecyclerView).adapter = FacilitiesCpAdapter(discountItems)
                        }

                        // Visibility is only changed when discount_items is present. If the array
                        // is missing, the recycler keeps whatever visibility it had before.
                        if (discountItems.size > 0) {
                            fragmentView?.findViewById<RecyclerView>(R.id.recycler_discount)?.visibility = View.VISIBLE
                        } else {
                            fragmentView?.findViewById<RecyclerView>(R.id.recycler_discount)?.visibility = View.GONE
                        }
                    }
                }
            }

            override fun onError(error: JSONObject?) {

            }
        }.asCompletionHandler())

        view.findViewById<TextView>(R.id.txt_confirm_payment_note).setHtmlText("<b>Note:</b> This security deposit will be release back to you 14 working days after the checkout time.")
        view.findViewById<TextView>(R.id.txt_confirm_payment_terms).setHtmlText("I acknowledge that I have read and fully understand the <b>Terms & Conditions</b> of (East/West Villa), Harbourside Club.")

        // Makes the "Terms & Conditions" phrase tappable. Tapping it records the terms as viewed
        // and opens the inventory PDF in PDFActivity.
        view.findViewById<TextView>(R.id.txt_confirm_payment_terms).makeTextLinks(requireContext(), Triple(true, Triple("Terms & Conditions", null, null), object : View.OnClickListener {
            override fun onClick(v: View) {
                // This is set before the PDF screen opens, so onResume can tick the checkbox when
                // the user comes back.
                termsChecked = true

                val intent = Intent(requireContext(), PDFActivity::class.java)
                // toString turns a missing URL into the text "null".
                intent.putExtra("pdf_url", inventoryPdfUrl.toString())
                intent.putExtra("title", "Terms & Conditions")

                // start your next activity
                requireActivity().startActivity(intent)
            }
        }))

        return view
    }

    override fun onResume() {
        super.onResume()

        // Because termsChecked is never reset, the box is ticked again on every resume once the
        // link has been opened.
        if (termsChecked) {
            view?.findViewById<CheckBox>(R.id.cb_confirm_payment_terms)?.isChecked = true
        }
    }

    /**
     * Turns off GlobalApp.wifiSuggestionsEnabled, then posts the same transaction reference.
     * Unlike the summary request, this call sends no token.
     */
    fun completePayment() {
        GlobalApp.wifiSuggestionsEnabled = false

        val apiClient = ApiClient(activity)

        val params: HashMap<String, String?> = HashMap()
        params["transaction_ref_no"] = (activity as VillaAccessActivity).errorMessage

        // Both callbacks are empty, so the screen does not change after this request, whether it
        // succeeds or fails.
        apiClient.post(
            null,
            "/payment/complete_payment",
            true,
            params,
            false,
            true,
            object : AppCallback {
                override fun onSuccess(response: JSONObject) {
                }

                override fun onError(error: JSONObject?) {
                }
            }.asCompletionHandler())
    }

    /**
     * Shows a get_summary reply as the summary request in onCreateView does: name, totals ("$-" when
     * missing), the payment button only for a total of zero or more, and the item and discount lists.
     */
    fun bindSummary(response: JSONObject) {
        // Returns without changing anything if the view is gone or the reply has no data object.
        val fragmentView = view ?: return
        val data = response.optJSONObject("data") ?: return
        netTotal = data.optDouble("net_total", -1.0)
        grossTotal = data.optDouble("gross_total", -1.0)
        val total = if (netTotal != -1.0) ("$" + "%.2f".format(netTotal)) else "$-"
        fragmentView.findViewById<TextView>(R.id.txt_confirm_payment_name).text = data.optString("name")
        fragmentView.findViewById<TextView>(R.id.txt_subtotal).text = if (grossTotal != -1.0) ("$" + "%.2f".format(grossTotal)) else "$-"
        fragmentView.findViewById<TextView>(R.id.txt_total_payment).text = total
        fragmentView.findViewById<TextView>(R.id.txt_total_price_bottom).text = total
        fragmentView.findViewById<RelativeLayout>(R.id.btn_make_payment).visibility = if (netTotal < 0) View.GONE else View.VISIBLE
        // Each Triple pairs a JSON key with its backing list and recycler id. A missing key skips
        // that pair entirely and leaves its list uncleared, unlike onCreateView, which clears both
        // lists up front.
        for ((key, list, recyclerId) in listOf(Triple("items", confirmItems, R.id.recycler_confirm_payment), Triple("discount_items", discountItems, R.id.recycler_discount))) {
            val rows = data.optJSONArray(key) ?: continue
            list.clear()
            for (i in 0 until rows.length()) {
                list.add(FacilitiesCPData(rows.optJSONObject(i).optString("title"), rows.optJSONObject(i).optString("content")))
            }
            val recycler = fragmentView.findViewById<RecyclerView>(recyclerId)
            recycler.layoutManager = LinearLayoutManager(recycler.context)
            recycler.adapter = FacilitiesCpAdapter(list)
            // As in onCreateView, only a discount list that came back empty is hidden.
            if (list === discountItems) recycler.visibility = if (list.size > 0) View.VISIBLE else View.GONE
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Argument keys read in onCreate: PARAM1 fills param1 with the transaction reference, and
     * INVENTORY_PDF gives the terms PDF URL.
     */
    companion object {
        private const val PARAM1 = "TRANSACTION_REFERENCE_PARAM"
        private const val INVENTORY_PDF = "INVENTORY_PDF_PARAM"
    }
}
