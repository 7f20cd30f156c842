/*
 * Holds one drop-down entry: a field, a value and an integer sequence.
 */
package com.galvovik.hometeamns.models

data class DropDownData (
    val field: String,
    val value: String,
    val sequence: Int
)
