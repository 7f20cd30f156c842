package com.galvovik.hometeamns.view.promotion.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.payment.options.PaymentOptionsFragment
import com.galvovik.hometeamns.R

/**
 * Confirm-payment step for buying a deal, shown in PromotionCPActivity's
 * fl_promotions_confirm_payment. PromotionCPActivity passes the deal type, deal id and voucher
 * quantity chosen on PromotionDetailActivity as DEAL_TYPE_PARAM, ID_PARAM and QUANTITY_PARAM.
 */
class PromotionCPFragment : Fragment() {
    var dealType = ""
    var dealId = ""
    /**
     * -1 when the quantity argument is missing, as in PromotionCPActivity.
     */
    var quantity = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            dealType = (it.getString("DEAL_TYPE_PARAM") as String?).toString()
            dealId = (it.getString("ID_PARAM") as String?).toString()
            quantity = it.getInt("QUANTITY_PARAM", -1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_promotion_cp, container, false)
        view.findViewById<TextView>(R.id.txt_promotion_cp_quantity).text = quantity.toString()
        view.findViewById<Button>(R.id.btn_promotion_cp_proceed).setOnClickListener {
            // Payment options get the voucher type through TYPE_PARAM. Any dealType other than
            // exactly "internal_voucher" is an external voucher.
            val type = if (dealType != "internal_voucher") "EXTERNAL_VOUCHER_TYPE" else "INTERNAL_VOUCHER_TYPE"
            val fragment = PaymentOptionsFragment()
            fragment.arguments = Bundle().apply { putString("TYPE_PARAM", type) }
            requireActivity().supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(R.id.fl_promotions_confirm_payment, fragment)
                .addToBackStack(null)
                .commit()
        }
        return view
    }
}
