/*
 * Holds a file's name, size and String contents, keyed by an Int memberId.
 */
package com.galvovik.hometeamns.models

data class FileData(
    val memberId: Int,
    var fileName: String,
    var fileSize: Long,
    var fileData: String
)
