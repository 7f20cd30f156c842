/*
 * Pairs an integer id with a name; as a data class, equality compares both fields.
 */
package com.galvovik.hometeamns.models

data class CategoryData(
    val id: Int,
    val name: String
)
