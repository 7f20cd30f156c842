/*
 * Immutable share entry that pairs an integer id and a title with the list of guests it covers.
 */
package com.galvovik.hometeamns.models

data class ShareAccess(
    val id:Int,
    val title:String,
    val guestList:List<ShareAccessGuest>
)
