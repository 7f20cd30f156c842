/*
 * Groups a floor number with the list of unit strings on that floor.
 */
package com.galvovik.hometeamns.models

data class FloorUnitData (val floorNo: String,
                          val unitArray: List<String>
)
