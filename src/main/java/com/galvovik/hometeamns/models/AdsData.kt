/*
 * Holds one advertisement's image and the url it links to.
 */
package com.galvovik.hometeamns.models

data class AdsData(
    val image: String,
    val url: String
)
