/*
 * Immutable record of five strings; the data class gives it value equality and copy.
 */
package com.galvovik.hometeamns.models

data class HomeFacilitiesVilla(
    val id: String,
    val image: String,
    val distance: String,
    val location: String,
    val detail: String
)
