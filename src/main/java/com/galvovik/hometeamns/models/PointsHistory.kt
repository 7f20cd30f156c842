/*
 * Holds a month, an expiry and the points expiring, all as read-only strings.
 */
package com.galvovik.hometeamns.models

data class PointsHistory(
    val month: String,
    val expiry: String,
    val pointsExpiring: String
)
