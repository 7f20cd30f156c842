package app.family.member

import android.view.View
import com.galvovik.hometeamns.view.profile.family.fragment.AddEditFamilyMemberFragment

/**
 * Holds the family member form and its root view for the floor and unit spinner adapters and the
 * floor selection listener that getAddressApi installs.
 */
class AddressLookupOwner(val fragment: AddEditFamilyMemberFragment, val view: View)
