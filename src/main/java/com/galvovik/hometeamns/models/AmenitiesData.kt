/*
 * Holds one amenity's numeric id, display name and icon string.
 */
package com.galvovik.hometeamns.models

data class AmenitiesData(
    val id: Int,
    val name: String,
    val icon: String
)
