/*
 * Pairs a dependent member's string id with the member's name.
 */
package com.galvovik.hometeamns.models

data class DependentMember(
    val id: String,
    val name: String
)
