/*
 * Holds a notification whose date and isOpen can change after creation, which also changes its
 * data-class equality.
 */
package com.galvovik.hometeamns.models

data class NotificationData(
    val title: String,
    val content: String,
    val fullDate: String,
    var date: String,
    var isOpen: Boolean
)
