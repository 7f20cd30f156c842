/*
 * An immutable record of four strings: id, image URL, title and location.
 */
package com.galvovik.hometeamns.models

data class ClubhouseData(val id: String, val imageURL: String, val title: String, val location: String)
