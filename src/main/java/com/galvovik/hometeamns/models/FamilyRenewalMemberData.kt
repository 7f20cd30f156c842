/*
 * Holds one family member's renewal details, View and options; productNumber and price stay
 * mutable.
 */
package com.galvovik.hometeamns.models

import android.view.View

data class FamilyRenewalMemberData(
    val memberID: String,
    val nric: String,
    val name: String,
    val expiry: String,
    val layout: View,
    var productNumber: String,
    var price: Double,
    val familyRenewalOptionList: List<RenewalOption>
)
