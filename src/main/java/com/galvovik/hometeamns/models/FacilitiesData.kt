package com.galvovik.hometeamns.models

/**
 * One facility card: capacity is the "current/max" text and capacityColor a colour string such as
 * "#RRGGBB". url is the facility's booking page.
 */
data class FacilitiesData(
    val id: String,
    val image: String,
    val title: String,
    val location: String,
    val capacity: String,
    val capacityColor: String,
    val url: String
)
