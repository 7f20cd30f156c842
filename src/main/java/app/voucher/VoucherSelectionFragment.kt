/*
 * Shows a voucher picker inside one of several host activities, chosen by the MODULE_PARAM
 * argument, and lists the host's vouchers in a selectable list and a not-valid list. onCreateView
 * pulls both lists from the host and copies the selectable ones into selectedVouchers. It then
 * sums the discounts already marked selected and derives the exceed flag passed to the selectable
 * VoucherAdapter. Close and apply clicks go to ApplyVoucherClickListener and row taps to
 * ApplyVoucherSelectionHandler, each given this fragment so they can reach the shared lists. For
 * every module but family_membership a delayed HeaderHideTask hides the host's header views, and
 * onResume logs a module-specific screen view.
 */
package app.voucher

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.VoucherAdapter
import app.util.logScreenView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.ApplyVoucherData
import com.galvovik.hometeamns.view.eWallet.fragment.ApplyVoucherSelectionHandler
import com.galvovik.hometeamns.view.profile.family.FamilyMembershipActivity
import com.galvovik.hometeamns.view.promotion.PromotionCPActivity
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import com.galvovik.hometeamns.view.renew.RenewSummaryActivity
import com.galvovik.hometeamns.view.villa.VillaActivity
import unnamed.ApplyVoucherClickListener

class VoucherSelectionFragment : Fragment() {
    /**
     * Set in onCreate; it picks the host cast, the header task and the analytics screen name, and
     * a null or unknown value matches none of the module branches in onCreateView.
     */
    var moduleParam: String? = null
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Starts at -1 so that, when the fragment has no arguments bundle, onCreateView treats the
     * total as absent and the exceed flag is false.
     */
    var totalAmount: Double = -1.0
    /**
     * Holds copies of the host's selectable vouchers whose isSelected flags change in this
     * fragment; it is cleared and refilled on every onCreateView.
     */
    val selectedVouchers = mutableListOf<ApplyVoucherData>()
    /**
     * Holds the same objects as the host's list, not copies, and feeds the not-valid list.
     */
    val invalidVouchers = mutableListOf<ApplyVoucherData>()
    
    // Reads the module and total arguments and sets up analytics
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            moduleParam = it.getString("MODULE_PARAM")
            totalAmount = it.getDouble("TOTAL_PARAM")
        }
        firebaseAnalytics = Firebase.analytics
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_apply_voucher, container, false)
        
        val list: MutableList<ApplyVoucherData> = mutableListOf()
        // Both lists outlive the view, so they are emptied here; otherwise recreating the view
        // would add every voucher a second time.
        selectedVouchers.clear()
        invalidVouchers.clear()
        // The total is read again because the exceed calculation below adds to it, and without
        // this each new view would stack the selected discounts onto the previous sum.
        arguments?.let { totalAmount = it.getDouble("TOTAL_PARAM") }
        
        // Module-specific voucher lists and header hiding post actions
        when (moduleParam) {
            "villa" -> {
                (activity as VillaActivity).apply {
                    // Each branch casts the host to the activity type its module belongs to, so a
                    // MODULE_PARAM that does not match the host throws ClassCastException.
                    list.addAll(voucherList)
                }
                invalidVouchers.addAll((activity as VillaActivity).appliedVouchers)
                // The task runs 300 ms later on the main thread, and its first argument picks
                // which host's headers HeaderHideTask hides.
                Handler(Looper.getMainLooper()).postDelayed(HeaderHideTask(0, this), 300)
            }
            "renew" -> {
                (activity as RenewSummaryActivity).apply {
                    list.addAll(appliedVouchers)
                }
                invalidVouchers.addAll((activity as RenewSummaryActivity).pendingVouchers)
                Handler(Looper.getMainLooper()).postDelayed(HeaderHideTask(2, this), 300)
            }
            "promotion" -> {
                (activity as PromotionCPActivity).apply {
                    list.addAll(voucherList)
                }
                invalidVouchers.addAll((activity as PromotionCPActivity).availableVouchers)
                Handler(Looper.getMainLooper()).postDelayed(HeaderHideTask(1, this), 300)
            }
            "family_membership" -> {
                (activity as FamilyMembershipActivity).apply {
                    list.addAll(vouchers)
                }
                // No HeaderHideTask is posted for this module, so the host's headers stay visible.
                invalidVouchers.addAll((activity as FamilyMembershipActivity).appliedVouchers)
            }
            "registration" -> {
                (activity as RegistrationActivity).apply {
                    list.addAll(voucherList)
                }
                Handler(Looper.getMainLooper()).postDelayed(HeaderHideTask(3, this), 300)
                invalidVouchers.addAll((activity as RegistrationActivity).appliedVouchers)
            }
        }
        
        // Deep copy to local mutable list for selection state
        for (i in list.indices) {
            // New ApplyVoucherData objects are built so that toggling isSelected here leaves the
            // host's own voucher objects unchanged.
            selectedVouchers.add(
                ApplyVoucherData(
                    list[i].id,
                    list[i].image,
                    list[i].title,
                    list[i].date,
                    list[i].discount,
                    list[i].termsConditions,
                    list[i].isSelected
                )
            )
        }
        
        // Close action
        view.findViewById<RelativeLayout>(R.id.rlt_apply_a_voucher_close).setOnClickListener(
            ApplyVoucherClickListener(0, this)
        )
        
        // Apply action
        view.findViewById<Button>(R.id.btn_apply_a_voucher_apply).setOnClickListener(
            ApplyVoucherClickListener(1, this)
        )
        
        // The selectable section is hidden entirely when the host supplied no vouchers.
        if (selectedVouchers.size > 0) {
            view.findViewById<LinearLayout>(R.id.ln_select_a_voucher).visibility = View.VISIBLE
        } else {
            view.findViewById<LinearLayout>(R.id.ln_select_a_voucher).visibility = View.GONE
        }
        
        updateSelectedCountText(view)
        
        // Two vouchers marked selected with discounts 10.0 and 5.0 give 15.0.
        var itemAmount = 0.0
        for (i in selectedVouchers.indices) {
            if (selectedVouchers[i].isSelected) itemAmount += selectedVouchers[i].discount
        }
        
        // Determine exceed-limit flag for adapter
        val exceed: Boolean
        // The negated test is also true for NaN. Otherwise the selected sum is added to the total,
        // and exceed is true only when that sum is at least the new total: a total of 50 with 15
        // selected becomes 65 and gives false, while a total of 0 with 15 selected becomes 15 and
        // gives true.
        if (!(totalAmount >= 0)) {
            exceed = false
        } else {
            totalAmount += itemAmount
            exceed = itemAmount >= totalAmount
        }
        
        val adapter = VoucherAdapter(
            selectedVouchers,
            requireActivity(),
            "valid",
            requireActivity().supportFragmentManager,
            exceed
        )
        
        // The handler receives this fragment, the root view and the adapter for the selectable
        // list.
        adapter.onVoucherSelected = ApplyVoucherSelectionHandler(this, view, adapter)
        
        // Selected vouchers list
        view.findViewById<RecyclerView>(R.id.recycler_select_a_voucher).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        
        // Not-valid vouchers list (invalid adapter)
        view.findViewById<RecyclerView>(R.id.recycler_not_valid_voucher).apply {
            layoutManager = LinearLayoutManager(context)
            // The not-valid list uses the invalid mode and always passes false for exceed.
            this.adapter = VoucherAdapter(
                invalidVouchers,
                requireActivity(),
                "invalid",
                requireActivity().supportFragmentManager,
                false
            )
        }
        
        return view
    }
    
    /** Helper task to hide the host activity's headers */
    class HeaderHideTask(val kind: Int, val owner: Any) : Runnable {
        /**
         * The task runs after a delay, so the fragment may already be detached; the early return
         * then avoids casting a null activity to a host type.
         */
        override fun run() {
            if (owner is VoucherSelectionFragment && owner.activity == null) return
            // Kind 0 is the villa host, 1 promotion, 2 renew and 3 registration; owner is typed
            // Any and cast in each branch, and any other kind does nothing.
            when (kind) {
                0 -> {
                    ((owner as VoucherSelectionFragment).activity as VillaActivity)
                        .findViewById<RelativeLayout>(R.id.rlt_time_left).visibility = View.GONE
                    
                    ((owner as VoucherSelectionFragment).activity as VillaActivity)
                        .findViewById<RelativeLayout>(R.id.rlt_share).visibility = View.GONE
                    
                    ((owner as VoucherSelectionFragment).activity as VillaActivity)
                        .findViewById<RelativeLayout>(R.id.rlt_back_parent).visibility = View.GONE
                    
                    ((owner as VoucherSelectionFragment).activity as VillaActivity)
                        .findViewById<RelativeLayout>(R.id.rlt_villa_header).visibility = View.GONE
                    
                    ((owner as VoucherSelectionFragment).activity as VillaActivity)
                        .findViewById<View>(R.id.view_villa_header).visibility = View.GONE
                }
                1 -> {
                    ((owner as VoucherSelectionFragment).activity as PromotionCPActivity)
                        .findViewById<RelativeLayout>(R.id.rlt_promotion_header).visibility = View.GONE
                    
                    ((owner as VoucherSelectionFragment).activity as PromotionCPActivity)
                        .findViewById<View>(R.id.view_promotion_header).visibility = View.GONE
                    
                    ((owner as VoucherSelectionFragment).activity as PromotionCPActivity)
                        .findViewById<RelativeLayout>(R.id.rlt_promotion_time_left).visibility = View.GONE
                }
                2 -> {
                    ((owner as VoucherSelectionFragment).activity as RenewSummaryActivity)
                        .findViewById<RelativeLayout>(R.id.rlt_renew_header).visibility = View.GONE
                    
                    ((owner as VoucherSelectionFragment).activity as RenewSummaryActivity)
                        .findViewById<View>(R.id.view_renew_header).visibility = View.GONE
                }
                3 -> {
                    ((owner as VoucherSelectionFragment).activity as RegistrationActivity)
                        .findViewById<RelativeLayout>(R.id.rlt_back_parent).visibility = View.GONE
                    
                    ((owner as VoucherSelectionFragment).activity as RegistrationActivity)
                        .findViewById<View>(R.id.view_registration_header).visibility = View.GONE
                }
            }
        }
    }
    
    // Detaches the adapters of both voucher lists
    override fun onDestroyView() {
        super.onDestroyView()
        // Setting each adapter to null drops the RecyclerView's reference to that adapter and the
        // list it holds.
        view?.findViewById<RecyclerView>(R.id.recycler_not_valid_voucher)?.adapter = null
        view?.findViewById<RecyclerView>(R.id.recycler_select_a_voucher)?.adapter = null
    }
    
    override fun onDestroy() {
        super.onDestroy()
    }
    
    // Logs the screen view for the current module
    override fun onResume() {
        super.onResume()
        
        // Values outside the five known modules fall to the else branch and still log a screen
        // view.
        val screenName = when (moduleParam) {
            "villa" -> "villa_booking_apply_voucher"
            "renew" -> "renewal_apply_voucher"
            "promotion" -> "member_promotion_apply_voucher"
            "family_membership" -> "my_account_apply_voucher"
            "registration" -> "registration_member_apply_voucher"
            else -> ""
        }
        
        firebaseAnalytics.logScreenView(screenName)
    }
    
    /**
     * Recounts from selectedVouchers on each call, so it shows the flags as they stand; two
     * selected out of three gives the count 2, colored by the font tag and followed by voucher(s)
     * selected. Html.fromHtml with FROM_HTML_MODE_COMPACT needs API level 24 or higher.
     */
    fun updateSelectedCountText(view: View) {
        var selectedCount = 0
        for (i in selectedVouchers.indices) {
            if (selectedVouchers[i].isSelected) selectedCount++
        }
        
        val text = "<font color='#FF7F3D'>" + selectedCount + "</font> voucher(s) selected."
        view.findViewById<TextView>(R.id.txt_apply_voucher_selected)
            .setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT), TextView.BufferType.SPANNABLE)
    }
}
