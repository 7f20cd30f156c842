/*
 * One history row stored only as strings, so the price and points are kept as text and never as
 * numbers.
 */
package com.galvovik.hometeamns.models

data class TransactionHistory(
    val title : String ,
    val date : String ,
    val price : String ,
    val pointText : String
)
