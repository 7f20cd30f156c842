/*
 * Immutable promotion record like PromoData but without a description field.
 */
package com.galvovik.hometeamns.models

data class PromotionDealsData(val id: String,val imageURL: String,val title: String,val promo: String,val category: Int,val dealType: String)
