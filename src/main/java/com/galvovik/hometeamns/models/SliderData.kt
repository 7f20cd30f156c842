/*
 * Immutable pair of strings linking one slider image to its URL.
 */
package com.galvovik.hometeamns.models

data class SliderData(
    val image : String,
    val url: String
)
