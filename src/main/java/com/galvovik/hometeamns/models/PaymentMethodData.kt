/*
 * Holds a payment option; isChecked is its only var, so it can change in place.
 */
package com.galvovik.hometeamns.models

data class PaymentMethodData(
    val id: Int,
    val name: String,
    val image: String,
    var isChecked: Boolean
)
