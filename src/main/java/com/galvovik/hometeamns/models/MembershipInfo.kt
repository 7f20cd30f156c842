/*
 * Holds a membership's type, expiry date and registration type, all as unparsed strings.
 */
package com.galvovik.hometeamns.models

data class MembershipInfo(
    val type: String,
    val expiredDate: String,
    val registrationType: String
)
