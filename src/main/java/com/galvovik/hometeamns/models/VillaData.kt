/*
 * Holds one villa listing: id, image URL, title, a Double price, location, promo text and a list
 * of Int amenities.
 */
package com.galvovik.hometeamns.models

data class VillaData(val id: String,
                     val imageURL: String,
                     val title: String,
                     val price: Double,
                     val location: String,
                     val promo: String,
                     val amenities: List<Int>)
