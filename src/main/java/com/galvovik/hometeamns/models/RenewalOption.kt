/*
 * Immutable renewal option with a product number, Double price, integer years and a type string.
 */
package com.galvovik.hometeamns.models

data class RenewalOption(val productNumber: String,val description: String,val price: Double,val years: Int,val type: String)
