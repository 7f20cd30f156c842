/*
 * Immutable four-string record; equality compares every field, so matching ids alone don't make
 * two instances equal.
 */
package com.galvovik.hometeamns.models

data class HomeVillaData(
    val id: String,
    val image: String,
    val title: String,
    val location: String
)
