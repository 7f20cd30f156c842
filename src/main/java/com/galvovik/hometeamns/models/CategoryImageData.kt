/*
 * Holds an integer id, a name, an integer image value and a base64 string together.
 */
package com.galvovik.hometeamns.models

data class CategoryImageData(
    val id: Int,
    val name: String,
    val image: Int,
    val base64: String
)
