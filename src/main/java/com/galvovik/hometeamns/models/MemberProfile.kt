/*
 * Holds one member's profile as an immutable value: identity and contact details, address parts,
 * membership type and expiry, verification and activation flags, and nested lists of family,
 * dependent and membership-info records. Beyond what a Kotlin data class generates (equality,
 * copy, toString), it has no behaviour of its own.
 */
package com.galvovik.hometeamns.models

/**
 * Every property is non-null and has no default, so each instance needs all fields supplied. Dates
 * such as date_of_birth and membership_expiry_date are plain strings, not parsed or checked here.
 */
data class MemberProfile(
    val member_id: Int, val crm_member_id: String,
    val membership_number: String,
    val nric: String,
    val marital_status: String,
    val email: String,
    val full_name: String,
    val handphone: String,
    val date_of_birth: String,
    val nationality: String,
    val gender: String,
    val residential_address_block: String,
    val residential_address_street: String,
    val residential_address_unit: String,
    val residential_address_postal_code: String,
    val membership_type: String,
    val membership_registration_type: String,
    val family_member: List<FamilyMember>,
    val affiliate_dependent_members: List<DependentMember>,
    val email_activated: Boolean,
    val mobile_activated: Boolean,
    val email_verified: Boolean,
    val mobile_verified: Boolean,
    val membership_expiry_date: String,
    val membership_source_group: String,
    val pa_can_number: String,
    val race: String,
    val userTypeDesc: String,
    val memberTypeDesc: String,
    val username: String,
    val htd: String,
    val can_activate_corporate: Boolean,
    val can_upgrade_associate : Boolean,
    val corporateMemberStatus: String,
    val membershipInfoList: List<MembershipInfo>
)
