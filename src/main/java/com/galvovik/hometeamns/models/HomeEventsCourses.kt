/*
 * Immutable data class holding an integer image value with title and url strings; instances
 * compare by value.
 */
package com.galvovik.hometeamns.models

data class HomeEventsCourses(
    val image: Int,
    val title: String,
    val url: String
)
