/*
 * Describes a villa type whose id, name, image and guest limit are fixed.
 */
package com.galvovik.hometeamns.models

/**
 * Count and price are var, so they can change in place without copying.
 */
data class VillaTypeData(val id: Int,
                         val name: String,
                         val image: String,
                         val maxGuest: Int,
                         var count: Int,
                         var price: Double)
