/*
 * Immutable value pairing an integer id with a point count and point value.
 */
package com.galvovik.hometeamns.models

data class RedeemablePoints(val id: Int, val point: Int, val pointValue: Int)
