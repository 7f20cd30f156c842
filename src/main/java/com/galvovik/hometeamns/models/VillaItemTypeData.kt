/*
 * Pairs an Int id with a Double price; data-class equality compares both.
 */
package com.galvovik.hometeamns.models

data class VillaItemTypeData(val id: Int,
                             val price: Double)
