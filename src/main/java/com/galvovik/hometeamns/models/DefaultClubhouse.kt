/*
 * Holds a clubhouse record whose default flag can change after it is created.
 */
package com.galvovik.hometeamns.models

data class DefaultClubhouse (
    val id: Int,
    val name: String,
    val description: String,
    var default: Boolean
)
