/*
 * A named card group with display type, article items, an ads flag, ads list and ad dimensions.
 */
package com.galvovik.hometeamns.models

data class CardGroup(
    val id: Int,
    val name: String,
    val displayType: Int,
    val items: MutableList<FrontLineArticles>,
    val hasAds: Boolean,
    val ads: MutableList<AdsData>,
    val adsWidth: Int,
    val adsHeight: Int
)
