/*
 * Holds a points entry with the amount kept as a String; only isSelected can change later.
 */
package com.galvovik.hometeamns.models

data class Points(
    val id: Int,
    val type: String,
    val points: String,
    var isSelected: Boolean
)
