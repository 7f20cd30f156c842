/*
 * Option text and value, plus a selection flag and an untyped nullable id that can change after
 * creation.
 */
package com.galvovik.hometeamns.models

data class CustomSpinnerData(
    val option: String,
    val optionValue:String,
    var isSelected: Boolean,
    var id: Any? = null  // Optional ID field
)
