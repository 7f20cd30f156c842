/*
 * Describes one membership offer, with its price as a Double and its length in whole years.
 */
package com.galvovik.hometeamns.models

data class MembershipSlider(
    val id: Int,
    val title: String,
    val desc: String,
    val type: String,
    val price: Double,
    val years: Int,
    val label: String,
    val parent: String
)
