/*
 * Drives the sign-up type screen of SignUpTypeFragment: actions 0, 1 and 2 recolour three CardView
 * tabs so the chosen one gets the highlight colour and white text, and action 3 acts on whatever
 * type was chosen. Selecting a tab writes owner.brandName and owner.signUpType, and action 3 later
 * branches on signUpType, so a tab click must come first. The HomeTeamNS and affiliate tabs
 * rebuild the membership pager, while the guest tab saves the selection and swaps in
 * GuestRegistrationFragment at once. On proceed, affiliate sign-ups go either through a
 * membership-id dialog or straight to the affiliate form, and HomeTeamNS sign-ups are validated by
 * a server call.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import app.network.ApiClient
import app.registration.ui.AffiliateRegistrationFragment
import app.registration.ui.GuestRegistrationFragment
import app.registration.ui.SignUpTypeFragment
import app.registration.ui.SignupTypeClickListener
import app.util.logScreenView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import com.galvovik.hometeamns.view.registration.fragment.MembershipIdDialogClickListener
import com.galvovik.hometeamns.view.registration.fragment.SignUpValidateMemberCallback
import org.json.JSONObject
import java.util.HashMap

// action 0..2 select the membership tab, action 3 proceeds with the selected type
class MembershipTypeClickListener(
    val action: Int,
    val owner: SignUpTypeFragment,
    val view: View
) : View.OnClickListener {
    /**
     * Every path reads and writes state on owner, which must still be attached to an activity for
     * requireActivity and the casts below.
     */
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                view.findViewById<CardView>(R.id.card_home_team_ns)
                    .setCardBackgroundColor(Color.parseColor("#275799"))
                view.findViewById<CardView>(R.id.card_affiliate)
                    .setCardBackgroundColor(Color.parseColor("#F0F0F0"))
                view.findViewById<CardView>(R.id.card_guest)
                    .setCardBackgroundColor(Color.parseColor("#F0F0F0"))


                view.findViewById<TextView>(R.id.txt_home_team_ns).setTextColor(
                    Color.parseColor("#FFFFFF")
                )
                view.findViewById<TextView>(R.id.txt_affiliate).setTextColor(
                    Color.parseColor("#9F9F9F")
                )
                view.findViewById<TextView>(R.id.txt_guest).setTextColor(
                    Color.parseColor("#9F9F9F")
                )

                // The guard means a repeat tap on the already selected tab only recolours; nothing
                // is rebuilt or saved.
                if (owner.brandName != "HomeTeamNS") {
                    owner.brandName = "HomeTeamNS"
                    owner.signUpType = "HomeTeamNS"
                    // The second argument is false here and true for the affiliate tab; the pager
                    // is rebuilt only when the brand actually changes.
                    owner.setupMembershipPager(view, false)
                }
            }
            1 -> {
                view.findViewById<CardView>(R.id.card_home_team_ns)
                    .setCardBackgroundColor(Color.parseColor("#F0F0F0"))
                view.findViewById<CardView>(R.id.card_affiliate)
                    .setCardBackgroundColor(Color.parseColor("#275799"))
                view.findViewById<CardView>(R.id.card_guest)
                    .setCardBackgroundColor(Color.parseColor("#F0F0F0"))

                view.findViewById<TextView>(R.id.txt_home_team_ns).setTextColor(
                    Color.parseColor("#9F9F9F")
                )
                view.findViewById<TextView>(R.id.txt_affiliate).setTextColor(
                    Color.parseColor("#FFFFFF")
                )
                view.findViewById<TextView>(R.id.txt_guest).setTextColor(
                    Color.parseColor("#9F9F9F")
                )

                // brandName uses lowercase keys for affiliate and guest while signUpType uses
                // capitalised ones, and action 3 only checks signUpType.
                if (owner.brandName != "affiliate") {
                    owner.brandName = "affiliate"
                    owner.signUpType = "Affiliate"
                    owner.setupMembershipPager(view, true)
                }
            }
            2 -> {
                view.findViewById<CardView>(R.id.card_home_team_ns)
                    .setCardBackgroundColor(Color.parseColor("#F0F0F0"))
                view.findViewById<CardView>(R.id.card_affiliate)
                    .setCardBackgroundColor(Color.parseColor("#F0F0F0"))
                view.findViewById<CardView>(R.id.card_guest)
                    .setCardBackgroundColor(Color.parseColor("#275799"))

                view.findViewById<TextView>(R.id.txt_home_team_ns).setTextColor(
                    Color.parseColor("#9F9F9F")
                )
                view.findViewById<TextView>(R.id.txt_affiliate).setTextColor(
                    Color.parseColor("#9F9F9F")
                )
                view.findViewById<TextView>(R.id.txt_guest).setTextColor(
                    Color.parseColor("#FFFFFF")
                )
                if (owner.brandName != "guest") {
                    owner.brandName = "guest"
                    owner.signUpType = "Guest"
                    // The selection is saved before the bundle is built. The guest form receives
                    // the current signUpJson as text under PAGE1_PARAMS, together with
                    // owner.guestParams.
                    owner.saveSelectedMembership(view)

                    val transaction = owner.requireActivity().supportFragmentManager.beginTransaction()
                    val fragment = GuestRegistrationFragment()
                    val bundle = Bundle()
                    bundle.putString("PAGE1_PARAMS", owner.signUpJson.toString())
                    bundle.putString("GUEST_PARAMS", owner.guestParams)
                    fragment.arguments = bundle
                    // replace, with no back stack entry, swaps out whatever fragment fills
                    // fl_registration.
                    transaction.replace(
                        R.id.fl_registration,
                        fragment
                    )
                    transaction.commit()
                }
            }
            3 -> {
                // signUpJson is reset to an empty object before anything else, so data from an
                // earlier pass is discarded. The host activity must be a RegistrationActivity for
                // the cast, and its lock is cleared.
                owner.signUpJson = JSONObject()
                (owner.activity as RegistrationActivity).isLocked = false
                // Guest does nothing further on proceed; its navigation happens when the guest tab
                // is selected.
                if (owner.signUpType != "Guest") {
                    owner.saveSelectedMembership(view)

                    if (owner.signUpType == "Affiliate") {
                        // For affiliates, any registrationId other than 3 asks for a membership id
                        // in a dialog, and 3 goes straight to the affiliate form.
                        if(owner.registrationId!=3){
                            val dialogBuilder =
                                AlertDialog.Builder(owner.requireActivity())
                            val inflater = owner.layoutInflater
                            val dialogView: View =
                                inflater.inflate(R.layout.dialog_verify_id, null)
                            val btnVerifyId = dialogView.findViewById<Button>(R.id.btn_id_proceed)
                            val btnIdCancel = dialogView.findViewById<Button>(R.id.btn_id_cancel)
                            val edMemershipId = dialogView.findViewById<EditText>(R.id.ed_membership_id)
                            val tvErrorMembershipId = dialogView.findViewById<TextView>(R.id.tv_membership_id_error)
                            dialogBuilder.setView(dialogView)
                            edMemershipId.hint = owner.membershipLabel
                            val alertDialogAndroid = dialogBuilder.create()
                            // window is dereferenced with !! after create(), so the dialog must
                            // have a window at this point; its default background is replaced by a
                            // transparent drawable.
                            alertDialogAndroid.window!!.attributes.windowAnimations =
                                R.style.DialogAnimation
                            alertDialogAndroid.window!!
                                .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            alertDialogAndroid.show()
                            owner.firebaseAnalytics.logScreenView("registration_affiliate_validation")

                            // The proceed button hands the id field, the dialog and the error
                            // label to MembershipIdDialogClickListener, and cancel passes the same
                            // dialog to SignupTypeClickListener.
                            btnVerifyId.setOnClickListener(
                                MembershipIdDialogClickListener(
                                    owner,
                                    edMemershipId,
                                    alertDialogAndroid,
                                    tvErrorMembershipId
                                )
                            )
                            btnIdCancel.setOnClickListener(
                                SignupTypeClickListener(
                                    owner,
                                    alertDialogAndroid
                                )
                            )
                        }else{
                            if (owner.registrationId != -999) {
                                val transaction = owner.requireActivity().supportFragmentManager.beginTransaction()
                                // The affiliate form is opened with the current signUpJson,
                                // owner.affiliateParams, an empty string, "NO_RECORD" and two
                                // nulls as its arguments.
                                transaction.replace(
                                    R.id.fl_registration,
                                    AffiliateRegistrationFragment.newInstance(
                                        owner.signUpJson.toString(),
                                        owner.affiliateParams, "",
                                        "NO_RECORD", null, null
                                    )
                                )
                                transaction.commit()
                            }
                        }
                    } else {
                        // Any other type, HomeTeamNS here, is validated on the server unless
                        // registrationId is -999, in which case proceed does nothing.
                        if (owner.registrationId != -999) {
                            val apiClient = ApiClient(owner.activity)
                            val objects: MutableMap<String, Any> = HashMap()
                            val json: JSONObject = JSONObject()
                            // memberType is compared with localised string resources and mapped to
                            // a fixed English value. For example, a memberType equal to the
                            // associate_membership string sends "Associate", and no match sends an
                            // empty string.
                            val membershipType =
                                if (owner.memberType == owner.getString(R.string.ordinary_membership)) "Ordinary"
                                else if (owner.memberType == owner.getString(R.string.associate_membership)) "Associate"
                                else if (owner.memberType == owner.getString(R.string.corporate_membership)) "Corporate"
                                else ""

                            json.put("registration_type_id", owner.registrationId)
                            json.put("membership_type", membershipType)


                            // The request body is {page: 1, data: {registration_type_id,
                            // membership_type}}, and the response is handled by
                            // SignUpValidateMemberCallback, which is given owner.
                            objects["page"] = 1
                            objects["data"] = json
                            apiClient.post(
                                    null,
                                    "/registration/validate_member",
                                    true,
                                    objects,
                                    false,
                                    false,
                                    SignUpValidateMemberCallback(owner)
                            )

                        }
                    }
                }
            }
            else -> {
                // Actions outside 0..3 throw on click.
                throw NullPointerException()
            }
        }
    }
}
