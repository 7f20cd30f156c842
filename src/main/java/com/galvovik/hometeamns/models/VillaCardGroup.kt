/*
 * Named group of VillaData items, with an icon string and an integer displayType.
 */
package com.galvovik.hometeamns.models

data class VillaCardGroup(
    val id: Int,
    val name: String,
    val icon: String,
    val displayType: Int,
    val items: List<VillaData>
)
