/*
 * Wraps Data with a success flag, response code and message.
 */
package com.galvovik.hometeamns.models.singpassauthorise

data class SingpassAuthorisation(
    val data: Data,
    val is_success: Boolean,
    val response_code: String,
    val response_message: String
)
