/*
 * Groups a month label with its mutable list of day entries.
 */
package com.galvovik.hometeamns.models

data class CalendarData(
    val month: String,
    val dayList: MutableList<DateData>
)
