/*
 * Voucher row data; only isSelected is mutable, for toggling selection in place.
 */
package com.galvovik.hometeamns.models

data class ApplyVoucherData(
    val id: Int, val image: String, val title: String, val date: String, val discount: Double, val termsConditions: String,
    var isSelected: Boolean
)
