/*
 * Immutable promotion record with image URL, description, integer category and deal type.
 */
package com.galvovik.hometeamns.models

data class PromoData(val id: String,val imageURL: String,val title: String,val desc: String,val promo: String,val category: Int,val dealType: String)
