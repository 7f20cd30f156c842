/*
 * Holds one booking's dates and check-in and check-out times as unparsed strings, plus a flag for
 * showing rescheduling.
 */
package com.galvovik.hometeamns.models

data class MyBookingData(
    val id: Int,
    val date: String,
    val dateTime: String,
    val title: String,
    val checkIn: String,
    val checkOut: String,
    val checkInDate: String,
    val checkOutDate: String,
    val type: String,
    val isShowReschedule: Boolean
)
