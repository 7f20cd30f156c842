/*
 * Selectable package option in which only isSelected is a var, so the selection can change in
 * place while the other fields stay fixed.
 */
package com.galvovik.hometeamns.models

data class UpgradePackage(
    val productNumber: String,
    val title:String,
    val years:String,
    val price: String,
    var isSelected:Boolean
)
