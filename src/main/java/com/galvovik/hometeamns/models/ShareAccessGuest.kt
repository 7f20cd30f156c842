/*
 * Immutable pair of strings holding one guest's name and content.
 */
package com.galvovik.hometeamns.models

data class ShareAccessGuest (
    val name:String,
    val content: String
)
