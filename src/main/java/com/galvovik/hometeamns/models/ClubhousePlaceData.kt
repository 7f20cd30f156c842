/*
 * An immutable pairing of a string id with a name.
 */
package com.galvovik.hometeamns.models

data class ClubhousePlaceData(val id:String, val name: String)
