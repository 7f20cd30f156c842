package com.galvovik.hometeamns.models

/**
 * One night of a booking calendar. Night -1 with price -1.0 is the placeholder at index 0.
 * withinMinNights marks the nights inside the minimum stay.
 */
data class FacilitiesDateData(
    val night: Int,
    val isAvailable: Boolean,
    val price: Double,
    val list: MutableList<String>,
    val withinMinNights: Boolean
)
