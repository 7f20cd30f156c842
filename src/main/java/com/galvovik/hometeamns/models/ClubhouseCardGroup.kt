/*
 * Groups a list of ClubhouseData items under one shared name and icon string.
 */
package com.galvovik.hometeamns.models

data class ClubhouseCardGroup(
    val name: String,
    val icon: String,
    val items: List<ClubhouseData>
)
