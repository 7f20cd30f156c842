/*
 * A user id and name plus a mutable isChecked flag, which equality also compares.
 */
package com.galvovik.hometeamns.models

data class DMCardUser(
    val id: String,
    val name: String,
    var isChecked: Boolean
)
