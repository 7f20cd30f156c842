/*
 * Holds one date entry; its selection and disable flags can change, but isInitialDisable cannot.
 */
package com.galvovik.hometeamns.models

data class DateData(
    val day: String,
    val fullDate: String,
    var isSelected: Boolean,
    var isDisable: Boolean,
    val isInitialDisable: Boolean
)
