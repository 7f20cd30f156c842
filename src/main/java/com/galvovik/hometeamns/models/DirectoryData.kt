/*
 * Holds one directory entry's image, title, location, email and phone as strings.
 */
package com.galvovik.hometeamns.models

data class DirectoryData(
    val image: String,
    val title: String,
    val location: String,
    val email: String,
    val phone: String
)
