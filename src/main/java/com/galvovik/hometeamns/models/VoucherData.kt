/*
 * Holds one voucher; its price is a String and its category an Int.
 */
package com.galvovik.hometeamns.models

data class VoucherData(
    val id: String,
    val imageURL: String,
    val title: String,
    val desc: String,
    val price: String,
    val category: Int,
    val dealType: String
)
