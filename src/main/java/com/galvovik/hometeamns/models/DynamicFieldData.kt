/*
 * Describes one dynamic field with its DropDownData entries and ItemType; only field_value can
 * change after it is created.
 */
package com.galvovik.hometeamns.models

data class DynamicFieldData (
    val field_name: String,
    val field_label: String,
    val field_hint: String,
    val field_type: String,
    var field_value: String,
    val itemType: ItemType,
    val dropDownData: List<DropDownData>
)
