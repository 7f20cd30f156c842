/*
 * Holds one flash benefit's id, image URL, texts, Int category and deal type.
 */
package com.galvovik.hometeamns.models

data class FlashBenefitData(val id:String, val imageURL:String, val title:String, val desc:String,val promo:String ,val category:Int, val dealType:String)
