/*
 * Immutable value holding a membership with its years and expiry, all kept as strings.
 */
package com.galvovik.hometeamns.models

data class ProfileMembership(val membership: String,val years: String,val expiry: String)
