/*
 * Immutable registration option with a Double price, integer year, minimum age and member type.
 */
package com.galvovik.hometeamns.models

data class RegistrationTypeData(val id: Int,val title: String,val price: Double,val year: Int,val minAge: Int, val memberType: String)
