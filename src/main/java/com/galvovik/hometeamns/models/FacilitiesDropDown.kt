package com.galvovik.hometeamns.models

/**
 * One entry of a facilities filter spinner: the server id and the visible title.
 */
data class FacilitiesDropDown(
    val id: String,
    val title: String
)
