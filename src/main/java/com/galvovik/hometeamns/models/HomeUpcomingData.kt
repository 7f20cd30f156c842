/*
 * Holds five immutable strings, with the date kept as text rather than a date type.
 */
package com.galvovik.hometeamns.models

data class HomeUpcomingData(
    val id: String,
    val image: String,
    val title: String,
    val location: String,
    val date: String
)
