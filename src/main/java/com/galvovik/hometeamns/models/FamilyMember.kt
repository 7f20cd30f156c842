package com.galvovik.hometeamns.models

/**
 * One entry of the profile's family_member list. The property names are the JSON keys, as in
 * MemberProfile, because the stored profile list is written and read back with Gson.
 */
data class FamilyMember(
    val family_member_id: Int,
    val fullname: String,
    val crm_family_member_id: String,
    val relationship: String
)
