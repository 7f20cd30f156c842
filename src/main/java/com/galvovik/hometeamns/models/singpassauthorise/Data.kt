/*
 * Holds an authorisation URL string together with an integer id.
 */
package com.galvovik.hometeamns.models.singpassauthorise

data class Data(
    val auth_url: String,
    val id: Int
)
