/*
 * Immutable record of one access entry, keeping its month, day, name, check-in, check-out, pdf and
 * status as strings.
 */
package com.galvovik.hometeamns.models

/**
 * Four booleans mark door, pool and gym access and whether the entry is shared.
 */
data class VillaAccess(
    val id: String,
    val month: String,
    val day: String,
    val name: String,
    val checkIn: String,
    val checkOut: String,
    val pdf: String,
    val status: String,
    val hasDoorAccess: Boolean,
    val hasPoolAccess: Boolean,
    val hasGymAccess: Boolean,
    val isShared: Boolean
)
