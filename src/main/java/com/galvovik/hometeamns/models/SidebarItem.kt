/*
 * One sidebar entry, with an integer image, a title, a base64 string, a checked flag and a
 * reference string.
 */
package com.galvovik.hometeamns.models

data class SidebarItem(
    val id: Int,
    val image: Int,
    val title: String,
    val base64: String,
    val isChecked: Boolean,
    val reference: String
)
