/*
 * Groups a list of DirectoryData entries under one shared title.
 */
package com.galvovik.hometeamns.models

data class DirectoryGroupData(
    val title: String,
    val item: List<DirectoryData>
)
