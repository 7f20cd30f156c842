/*
 * Builds the family-members step of registration. It restores the working member list from this
 * page's earlier saved state, merges in one member added or edited by the member form, and draws
 * spouse, parent, child and social rows from that list. Click listeners in this package read its
 * public fields and call saveRegistrationData and openAddMemberFragment, so registrationData is
 * rebuilt before any navigation hands it on. Next requires the terms box. When page-four state
 * exists and the list is non-empty, the members are posted to /registration/validate_member and
 * the reply picks VerifyPayFragment or ReplaceMembersFragment; otherwise VerifyPayFragment opens
 * directly. Back saves and returns to CommunicationFragment.
 */
package app.registration.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.network.ApiClient
import app.util.logScreenView
import app.util.makeTextLinks
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.createProgressDialog
import com.galvovik.hometeamns.utility.showDismissableAlert
import com.galvovik.hometeamns.utility.showShortToast
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import com.galvovik.hometeamns.view.registration.fragment.VerifyPayFragment
import java.util.Collections
import java.util.Locale
import kotlinx.android.synthetic.main.child_layout.view.*
import kotlinx.android.synthetic.main.fragment_family_social.view.*
import kotlinx.android.synthetic.main.row_layout_parent.view.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.FamilyMemberClickListener
import unnamed.SpouseRegistrationClickListener

/**
 * Family/social section fragment in the mobile registration flow.
 *
 * Responsibilities:
 * - renders spouse/parent/child/social rows from the saved family members
 * - routes the user into the family-member add screens
 * - checks the terms checkbox and validates the family members
 *   (`/registration/validate_member`) before continuing to payment verification
 */
class FamilySocialFragment : Fragment() {

    /**
     * Public fields so the click listeners in this package can pass the earlier pages' JSON
     * strings on when they replace this fragment.
     */
    @JvmField var pageOneParams: String? = null
    @JvmField var pageTwoParams: String? = null
    @JvmField var pageThreeParams: String? = null
    /**
     * Saved state of this page from an earlier visit; when present it supplies termsChecked and
     * the member list, and it decides whether Next runs the validation call.
     */
    private var pageFourParams: String? = null
    /**
     * JSON handed back by the member form, holding one familyMemberViewData object with an id and
     * an add or edit action.
     */
    private var familyMembersParams: String? = null
    private var rootView: View? = null
    /**
     * Tracks the info pop-up so the same tap target can toggle it and a tap on the page background
     * can close it.
     */
    private var infoPopUpVisible = false

    // Firebase Analytics instance for logging screen views
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /** Stores the registration form fields for page navigation */
    @JvmField var registrationData: JSONObject = JSONObject()

    /**
     * Mirrors the terms checkbox; updateNextButton enables Next from it and saveRegistrationData
     * stores it as isTermsChecked.
     */
    private var termsChecked = false

    /**
     * Working list of member objects keyed by an integer id; ids 1, 2 and 3 are drawn as spouse
     * and parents, and any other id as a child or social row.
     */
    @JvmField var familyMembers = JSONArray()

    /**
     * Rows inflated for children and social members; openAddMemberFragment derives a new id from
     * the list only when this is non-empty.
     */
    private val childAndSocialViews = mutableListOf<View>()
    /**
     * Inflated parent rows, whose rlt_parent tag holds the member id 2 or 3;
     * ParentAddClickListener scans it to choose the id for a new parent.
     */
    @JvmField val parentViews = mutableListOf<View>()
    /**
     * Number of parent rows drawn; at two the parent add button is hidden, and above zero
     * bindParentAdd switches to the PARENT listener.
     */
    @JvmField var parentCount = 0

    companion object {
        /**
         * Fragment Class Companion Constants
         */
        const val NO_PAGE = 0

        /**
         * new instance of this fragment
         *
         * @param pageOneParams JSON object of page 1 fields
         * @param pageTwoParams JSON object of page 2 fields
         * @param pageThreeParams JSON object of page 3 fields
         * @param pageFourParams JSON object of page 4 fields
         * @param familyMembersParams JSON object of family members list
         * @return A new instance of fragment
         */
        fun newInstance(
            pageOneParams: String?,
            pageTwoParams: String?,
            pageThreeParams: String?,
            pageFourParams: String?,
            familyMembersParams: String?
        ): FamilySocialFragment {
            // These keys must match the ones read back in onCreate.
            val args = Bundle().apply {
                putString("PAGE1_PARAMS", pageOneParams)
                putString("PAGE2_PARAMS", pageTwoParams)
                putString("PAGE3_PARAMS", pageThreeParams)
                putString("PAGE4_PARAMS", pageFourParams)
                putString("FAMILY_MEMBERS_PARAMS", familyMembersParams)
            }
            return FamilySocialFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments every saved-state string stays null, so the page starts empty and Next
        // goes straight to payment verification.
        arguments?.let {
            pageOneParams = it.getString("PAGE1_PARAMS")
            pageTwoParams = it.getString("PAGE2_PARAMS")
            pageThreeParams = it.getString("PAGE3_PARAMS")
            pageFourParams = it.getString("PAGE4_PARAMS")
            familyMembersParams = it.getString("FAMILY_MEMBERS_PARAMS")
        }

        // Initialize Firebase Analytics
        firebaseAnalytics = Firebase.analytics
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_family_social, container, false)
        // Kept so updateNextButton can reach the Next button after inflation.
        rootView = view

        // Set click listener for "Back" button to navigate to previous fragment
        view.btn_family_back.setOnClickListener {
            // Despite its name, this saves the page and returns to the communication preference
            // step.
            openTermsConditionWebView()
        }

        // Set click listener for "Next" button to navigate to the next page
        view.btn_family_next.setOnClickListener {
            // A second guard beside the button's enabled state; an unchecked box stops here with a
            // toast, and nothing is saved or sent.
            if (!view.cb_terms.isChecked) {
                // Show a toast if the Terms and Conditions are not accepted using utility function
                showShortToast(requireContext(), "Please read and agree to the Terms and Conditions")
                return@setOnClickListener
            }

            // Rebuilds registrationData first so both the validation payload and the next
            // fragment's arguments reflect the current list and checkbox.
            saveRegistrationData()

            if(pageFourParams != null){
                // The list sent for validation is the working list just saved into
                // registrationData, so adds, edits and removals made on this page are included.
                val familyMembers = registrationData.getJSONArray("family_members")
                // An empty list skips the server check and goes to payment verification, as the
                // else branch shows.
                if(familyMembers.length() > 0 ){
                    val progressDialog = activity.createProgressDialog()
                    progressDialog?.show()

                    val authConfig = ApiClient(activity)
                    val params = HashMap<String,Any>()
                    // Request params are page 4 plus a data object holding the registration type,
                    // the mapped member list and the applicant's NRIC and date of birth.
                    params["page"] = 4

                    if(pageFourParams != null){
                        val data = JSONObject()

                        if(pageOneParams != null){
                            // registrationId is read with getInt, so page one must carry it or a
                            // JSONException is thrown here, outside any try.
                            val registrationTypeParams = JSONObject(pageOneParams.toString())
                            data.put("registration_type_id", registrationTypeParams.getInt("registrationId"))
                        }

                        /* Constructed Family Members JSON Array */
                        val familyMembersList = JSONArray()
                        // Each saved member is copied field by field, reading keys named by string
                        // resources and writing the API's snake_case names; any missing key makes
                        // getString or getInt throw.
                        val familyMembersData = registrationData.getJSONArray("family_members")
                        if(familyMembersData.length() > 0){
                            for(x in 0 until familyMembersData.length()){
                                val familyMember = familyMembersData.optJSONObject(x)
                                /* Create a new JSONObject */
                                val familyMemberDataObject = JSONObject()
                                // Kept to match upload entries against this member.
                                val familyMemberId = familyMember.getInt("id")
                                familyMemberDataObject.put("nric",familyMember.getString(getString(R.string.nric_field)))
                                familyMemberDataObject.put("full_name",familyMember.getString(getString(R.string.full_name_suggest_field)))
                                familyMemberDataObject.put("relationship",familyMember.getString(
                                    getString(R.string.emergency_relationship)))
                                familyMemberDataObject.put("date_of_birth",familyMember.getString(
                                    getString(R.string.dob_suggest_field)))

                                familyMemberDataObject.put("gender",familyMember.getString(getString(R.string.gender_field)))
                                familyMemberDataObject.put("email",familyMember.getString(getString(R.string.email_field)))
                                familyMemberDataObject.put("password",familyMember.getString(getString(R.string.password_field)))
                                familyMemberDataObject.put("handphone",familyMember.getString(getString(R.string.mobile_num_field)))
                                // The country code is fixed at 65 for every member rather than
                                // read from the member data.
                                familyMemberDataObject.put("country_code","65")
                                familyMemberDataObject.put("registration_type_id", familyMember.getInt(getString(R.string.registration_type)))
                                familyMemberDataObject.put("address_postal_code",familyMember.getString(getString(R.string.postal_field)))
                                familyMemberDataObject.put("address_street_name",familyMember.getString(getString(R.string.street_field)))
                                familyMemberDataObject.put("address_block_no",familyMember.getString(getString(R.string.house_block_field)))
                                familyMemberDataObject.put("address_unit_no",familyMember.getString(getString(R.string.floor_field)))
                                familyMemberDataObject.put("communication_preference_email", familyMember.getInt(getString(R.string.communication_email)))
                                familyMemberDataObject.put("communication_preference_frontline_magazine", familyMember.getInt(getString(R.string.communication_magazine)))
                                familyMemberDataObject.put("communication_preference_handphone", familyMember.getInt(getString(R.string.communication_SMS)))
                                familyMemberDataObject.put("communication_preference_postal_mail", familyMember.getInt(getString(R.string.communication_mail)))
                                /* Add attached file details */
                                val uploadedFiles = (activity as RegistrationActivity).uploadedFiles
                                // Attaches the uploaded file whose memberId equals this member's
                                // id; if several match, put overwrites, so the last match is the
                                // one sent.
                                for(i in 0 until uploadedFiles.size) {
                                    if(uploadedFiles[i].memberId == familyMemberId) {
                                        familyMemberDataObject.put("file_name", uploadedFiles[i].fileName)
                                        familyMemberDataObject.put("file_attachment", uploadedFiles[i].fileData)
                                    }
                                }

                                /* Add the data object to form array */
                                familyMembersList.put(familyMemberDataObject)

                            }
                        }
                        data.put("family_members",familyMembersList)

                        // The applicant's own NRIC and date of birth come from the
                        // personalInfoViewData object in page two's state.
                        if(pageTwoParams != null){
                            val pageTwoParams = JSONObject(pageTwoParams.toString())
                            val singleObjectParams = pageTwoParams.getJSONObject("personalInfoViewData")

                            // Get the NRIC and DOB from the page 2 data
                            val nric = singleObjectParams.getString(getString(R.string.nric_field))
                            val dob = singleObjectParams.getString(getString(R.string.dob_suggest_field))

                            data.put("nric",nric)
                            data.put("date_of_birth",dob)
                        }

                        // Add data to params
                        params["data"] = data
                    }

                    // Call the API to validate member
                    authConfig.post(null, "/registration/validate_member", false, params, false, true) { result, response, _ ->
                        progressDialog?.dismiss()
                        // The progress dialog is dismissed first for every outcome. A success
                        // result with is_success true goes to the response handler, one with
                        // is_success false shows response_message in an alert, and any other
                        // result only dismisses the dialog.
                        if (result == "success" && response != null && JSONObject(response).optBoolean("is_success"))
                            handleSuccessValidateMemberResponse(JSONObject(response))
                        else if (result == "success" && response != null)
                            showDismissableAlert(activity, "", JSONObject(response).optString("response_message"))
                    }
                }else{
                    // Same hand-off as the no-page-four path below: payment verification with the
                    // saved state and no resident flag.
                    val transaction = requireActivity().supportFragmentManager.beginTransaction()
                    transaction.replace(
                        R.id.fl_registration,
                        VerifyPayFragment.newInstance(pageOneParams,pageTwoParams,pageThreeParams,registrationData.toString(), null)
                    )
                    transaction.commit()

                }
            }else{
                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                transaction.replace(
                    R.id.fl_registration,
                    VerifyPayFragment.newInstance(pageOneParams,pageTwoParams,pageThreeParams,registrationData.toString(), null)
                )
                transaction.commit()
            }
        }

        // Tapping the page background closes the info pop-up if it is open and otherwise does
        // nothing.
        view.rlt_family_social.setOnClickListener {
            if(infoPopUpVisible){
                hideInfoPopUp(view)
            }
        }

        // Make the "Privacy Policy" text clickable
        val textData = view.txt_terms
        // Turns the "Privacy Policy" span into a link whose tap opens the policy dialog through
        // TermsClickListener.
        textData.makeTextLinks(requireContext(),
            Triple(
                false, Triple(
                    "Privacy Policy",
                    null,
                    null
                ), TermsClickListener(TermsClickListener.PDPA,this)) )

        if (pageOneParams != null) {
            // Page one is parsed only so that a malformed string skips the header setup; the
            // header is drawn when it parses.
            try {
                val pageOneDataParams = JSONObject(pageOneParams.toString())
                val mType = pageOneDataParams.optString("memberType")
                // Show header and header title (reuse same header as page 1)
                setupHeaderProgress(view)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // termsChecked defaults to false when isTermsChecked is absent, and a missing
        // family_members array throws, which skips bindListeners for this view.
        if(pageFourParams != null){
            try {
                val params = JSONObject(pageFourParams.toString())
                termsChecked = params.optBoolean("isTermsChecked")
                familyMembers = params.getJSONArray("family_members")
                bindListeners(view)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            /* Bind listeners */
            bindListeners(view)
        }

        // The returned member is merged after the list is restored, so an add appends to the
        // restored members and an edit overwrites the entry with the same id.
        if (familyMembersParams != null){
            try {
                val data = JSONObject(familyMembersParams.toString())
                val familyMemberViewData = data.getJSONObject("familyMemberViewData")
                val familyMemberId = familyMemberViewData.getInt("id")
                val familyMemberAction = familyMemberViewData.getString("action")
                // Check if the user chooses to add family member
                if (familyMemberAction == "add") {
                    // An add whose id is already in the list leaves two entries with that id.
                    familyMembers.put(familyMemberViewData)

                }else if (familyMemberAction == "edit") {

                        var familyMemberIndex = -1
                        // Scans the whole list, so if ids repeat, the last match is the one
                        // replaced; an id that is not found leaves the list unchanged.
                        for (i in 0 until familyMembers.length()) {
                            val familyMember = familyMembers.optJSONObject(i)
                            val memberId = familyMember.getInt("id")
                            if (familyMemberId == memberId) {
                                familyMemberIndex = i
                            }
                        }
                        if (familyMemberIndex != -1) {
                            familyMembers.put(familyMemberIndex, familyMemberViewData)
                        }
                }
            }catch (e: JSONException){
                e.printStackTrace()
            }
        }

        /* Clear the member rows before rebuilding them */
        view.ln_child.removeAllViews()
        // Rows are cleared before rebuilding so a recreated view does not show them twice.
        view.ln_social.removeAllViews()
        childAndSocialViews.clear()
        view.ln_parent.removeAllViews()
        parentViews.clear()

        /* Rebuild a row for each family member: 1 = spouse, 2 and 3 = parents, others = child or social */
        for (i in 0 until familyMembers.length()) {
            // Each member needs an integer id and a full name under the resource key, or the loop
            // throws outside any try.
            val familyMember = familyMembers.optJSONObject(i)
            val familyMemberId = familyMember.getInt("id")
            val familyMemberName = familyMember.getString(getString(R.string.full_name_suggest_field))
            when (familyMemberId) {
                1 -> {
                    // The spouse uses fixed rows in the layout: the filled row is shown and the
                    // add row hidden.
                    view.rlt_spouse.visibility = View.VISIBLE
                    view.rlt_spouse_add.visibility = View.GONE
                    view.txt_spouse.text = familyMemberName
                    view.img_spouse_edit.setImageResource(R.drawable.ic_member_edit_orange)
                    view.img_spouse_delete.setImageResource(R.drawable.ic_member_delete_orange)
                }
                2 -> {
                    parentCount++

                    val inflater = requireActivity().layoutInflater
                    val row = inflater.inflate(R.layout.row_layout_parent, null, false)

                    // The tag records which parent slot the row holds; id 2 gets edit index 0 on
                    // FamilyMemberClickListener and id 3 gets index 1.
                    row.rlt_parent.tag = 2
                    row.txt_parent.text = familyMemberName
                    row.img_parent_edit.setImageResource(R.drawable.ic_member_edit_orange)
                    row.img_parent_delete.setImageResource(R.drawable.ic_member_delete_orange)
                    row.rlt_parent_edit.setOnClickListener(FamilyMemberClickListener(0,this))
                    row.rlt_parent_delete.setOnClickListener(RemoveFamilyMember2Listener(this,row,view))
                    parentViews.add(row)
                    view.ln_parent.addView(row)
                }
                3 -> {
                    parentCount++

                    val inflater = requireActivity().layoutInflater
                    val row = inflater.inflate(R.layout.row_layout_parent, null, false)

                    row.rlt_parent.tag = 3
                    row.txt_parent.text = familyMemberName
                    row.img_parent_edit.setImageResource(R.drawable.ic_member_edit_orange)
                    row.img_parent_delete.setImageResource(R.drawable.ic_member_delete_orange)
                    row.rlt_parent_edit.setOnClickListener(FamilyMemberClickListener(1,this))
                    row.rlt_parent_delete.setOnClickListener(RemoveFamilyMember3Listener(this,row,view))
                    parentViews.add(row)
                    view.ln_parent.addView(row)
                }
                else -> {
                    val inflater = requireActivity().layoutInflater
                    val layout = inflater.inflate(R.layout.child_layout, null, false)
                    // The edit and remove listeners and the relationship lookup below all use the
                    // id stored in this tag.
                    layout.rlt_child.tag = familyMemberId
                    layout.txt_child.text = familyMemberName
                    layout.img_child_edit.setImageResource(R.drawable.ic_member_edit_orange)
                    layout.img_child_delete.setImageResource(R.drawable.ic_member_delete_orange)
                    layout.rlt_child_edit.setOnClickListener(EditChildClickListener(this,layout))
                    layout.rlt_child_delete.setOnClickListener(RemoveChildClickListener(this,layout))

                    /* Find the child or social relationship type */
                    var childRelationshipType = ""
                    // Looks the relationship up again by the tag's id; if no entry matches, the
                    // empty string sends the row to the children list.
                    for (j in 0 until familyMembers.length()) {
                        val memberData = familyMembers.optJSONObject(j)
                        val id = memberData.getInt("id")

                        if(id == layout.rlt_child.tag) {
                            val relationship = memberData.getString(getString(R.string.emergency_relationship))
                            childRelationshipType = relationship
                        }
                    }

                    val layoutParent: LinearLayout

                    childAndSocialViews.add(layout)

                    // Only a relationship of social, in any letter case, goes to the social list;
                    // any other value, such as Son, is placed under children.
                    if (childRelationshipType.lowercase(Locale.ENGLISH) == "social") {
                        layoutParent = view.ln_social
                    } else {
                        layoutParent = view.ln_child
                    }

                    layoutParent.addView(layout)
                }
            }
        }

        // Rebound after the rows are counted, because the earlier call from bindListeners ran
        // before parentCount reflected the drawn parents.
        bindParentAdd(view)
        bindAddButtons(view)

        // With ids 2 and 3 both present, parentCount is 2 and the add button is hidden; with only
        // id 2 it stays visible and uses the PARENT listener.
        view.rlt_parent_add.visibility = if (parentCount >= 2){
            View.GONE
        }else{
            View.VISIBLE
        }

        return view
    }
    /**
     * Logs the screen view when the fragment resumes
     */
    override fun onResume() {
        // Logged on each resume, so returning to this page counts as another screen view.
        super.onResume()

        // Log screen view to Firebase Analytics
        firebaseAnalytics.logScreenView("registration_member_dependents_overview")
    }

    /* Open the add family member fragment */
    fun openAddMemberFragment(relationshipType: String) {
        /**
         * To ensure the family member id are in sequence, sort the JSONArray
         */
        // Step 1: Create a new JSONArray to hold the sorted JSONObjects
        val sortedArray = JSONArray()
        // Step 2: Create a mutable list from the JSONArray
        val mutableList = mutableListOf<JSONObject>()
        // Step 3: Add the JSONObjects to the mutable list
        for (i in 0 until familyMembers.length()) {
            // getJSONObject throws if an entry is not an object.
            mutableList.add(familyMembers.getJSONObject(i))
        }

        // Step 4: Sort the mutable list using the comparator
        Collections.sort(mutableList, JsonIdComparator())
        // Step 5: Add the sorted JSONObjects back to the JSONArray
        for (i in 0 until familyMembers.length()) {
            sortedArray.put(mutableList[i])
        }

        // Default id when no child or social row exists, leaving 1 to 3 for the spouse and
        // parents.
        var familyMemberId = 4

        // The list-derived id is used only when child or social rows exist; with a spouse (id 1)
        // and one parent (id 2) but no children, the new child still gets 4.
        if((sortedArray.length() > 0) && childAndSocialViews.size > 0){
            val lastIndex = sortedArray.length() - 1
            val lastFamilyMember = sortedArray.optJSONObject(lastIndex)
            // Takes the id of the last object after sorting with JsonIdComparator and adds one; if
            // that comparator orders ids ascending, members 1, 2, 4 and 5 give 6.
            familyMemberId = lastFamilyMember.getInt("id")
            familyMemberId += 1
        }

        /**
         * JSONObject constructed to store the family member ID and the request type (add/edit)
         */
        saveRegistrationData()

        // registrationData was just rebuilt, so the form receives the current list; this object
        // asks the form to create member familyMemberId with empty data.
        val familyMemberViewData = JSONObject()
        familyMemberViewData.put("id", familyMemberId)
        familyMemberViewData.put("action", "add")
        familyMemberViewData.put("familyMemberData", JSONObject())
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.fl_registration,
            FamilyMemberFragment.newInstance(pageOneParams,pageTwoParams,pageThreeParams,registrationData.toString(), familyMemberViewData.toString(),
                relationshipType))
        transaction.commit()
    }

    /**
     * Public so the info toggle and the background tap share one way of closing the pop-up and
     * clearing the flag.
     */
    fun hideInfoPopUp(view: View) {
        view.rlt_info_pop_up.visibility = View.GONE
        infoPopUpVisible = false
    }

    /*
     * Function to update the next button from the terms checkbox status
     */
    private fun updateNextButton() {
        // The ?. calls make this a no-op before onCreateView has stored rootView.
        rootView?.btn_family_next?.isEnabled = termsChecked
    }

    /* Bind all listeners */
    private fun bindListeners(view: View) {
        /* Terms checkbox */
        view.cb_terms.setOnCheckedChangeListener { _, isChecked ->
            termsChecked = isChecked
            // Keeps the field and the Next button in step with every change to the checkbox.
            updateNextButton()
        }
        /* Spouse */
        view.rlt_spouse.tag = 1
        // The spouse add, edit and remove listeners get the root view so they can change the
        // spouse rows; add passes NO_PAGE and edit passes 1 as the first argument.
        view.rlt_spouse_add.setOnClickListener(
            SpouseRegistrationClickListener(
                NO_PAGE,
                this,
                view
            )
        )
        view.rlt_spouse_edit.setOnClickListener(
            SpouseRegistrationClickListener(
                1,
                this,
                view
            )
        )
        view.rlt_spouse_delete.setOnClickListener(
            SpouseRemoveClickListener(
                this,
                view
            )
        )
        /* Parent */
        bindParentAdd(view)
        /* Children */
        view.ln_child.removeAllViews()
        /* Social */
        view.ln_social.removeAllViews()
        /* Reset children array */
        childAndSocialViews.clear()
        /* Child and social add */
        bindAddButtons(view)
        /* Terms and conditions */
        view.cb_terms.isChecked = termsChecked
        /* Why needed info */
        view.rlt_family_member_info.setOnClickListener {
            if(infoPopUpVisible){
                hideInfoPopUp(view)
            }else{
                infoPopUpVisible = true
                view.rlt_info_pop_up.visibility = View.VISIBLE
            }
        }
        // Called explicitly because assigning isChecked above fires the checkbox listener only
        // when the value actually changes.
        updateNextButton()
    }

    /**
     * With no parent drawn, the ADULT listener opens the form for id 2; once a parent exists, the
     * PARENT listener works out the id from the parent rows.
     */
    private fun bindParentAdd(view: View) {
        view.rlt_parent_add.setOnClickListener(
            if (parentCount > 0) {
                ParentAddClickListener(
                    ParentAddClickListener.PARENT,
                    this
                )
            } else {
                ParentAddClickListener(
                    ParentAddClickListener.ADULT,
                    this
                )
            }
        )
    }

    /**
     * data, sgResidentSelected, inValidMembers and status are read with throwing getters before
     * branching, so the reply must carry all of them even on the path that does not use them.
     */
    private fun handleSuccessValidateMemberResponse(response: JSONObject){
        val data = response.getJSONObject("data")
        val sgResidentSelected = data.getBoolean("sgResidentSelected")
        val inValidMembers = data.getJSONArray("inValidMembers")
        val status = data.getBoolean("status")
        val message = data.optString("message")
        // A true status passes the resident flag to payment verification; false sends the invalid
        // members and message to ReplaceMembersFragment.
        if(status){
            /* Proceed to verify pay */
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            transaction.replace(
                R.id.fl_registration,
                VerifyPayFragment.newInstance(pageOneParams,pageTwoParams,pageThreeParams,registrationData.toString(), sgResidentSelected)
            )
            transaction.commit()
        }else{
            /*  Set invalid member list and error message for
                replacement members fragment to display message
             */
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            transaction.replace(
                R.id.fl_registration,
                ReplaceMembersFragment.newInstance(
                    pageOneParams,
                    pageTwoParams,
                    pageThreeParams,
                    registrationData.toString(),
                    inValidMembers.toString(),
                    message
                )
            )
            transaction.commit()
        }
    }

    /**
     * The child and social add buttons both go through openAddMemberFragment and differ only in
     * the relationship type passed on.
     */
    private fun bindAddButtons(view: View) {
        view.rlt_children_add.setOnClickListener(
            SectionAddClickListener(
                SectionAddClickListener.CHILD,
                this
            )
        )
        view.rlt_social_add.setOnClickListener(
            SectionAddClickListener(
                SectionAddClickListener.SOCIAL,
                this
            )
        )
    }

    /* Save the page state into the registration data */
    fun saveRegistrationData() {
        // Replaces the object each time, so registrationData carries only these two keys and any
        // earlier contents are dropped.
        registrationData = JSONObject()
        registrationData.put("isTermsChecked",termsChecked)
        registrationData.put("family_members", familyMembers)
    }

        /* Function to go back to the previous registration page */
        private fun openTermsConditionWebView() {
            /* Save all fields */
            saveRegistrationData()

            /* Reopen Communication Preference Fragment */
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            // This page's saved state is passed as the fourth argument, after the first three
            // pages' strings.
            transaction.replace(
                R.id.fl_registration,
                CommunicationFragment.newInstance(pageOneParams,pageTwoParams,pageThreeParams,registrationData.toString())
            )
            transaction.commit()
        }

        /*
         * Add values to the custom header layout
         */
        @SuppressLint("SetTextI18n")
        private fun setupHeaderProgress(view: View) {
            // These header views belong to the hosting activity, so they are looked up there
            // rather than in this fragment's layout.
            requireActivity().findViewById<RelativeLayout>(R.id.rlt_back_parent).visibility = View.VISIBLE
            requireActivity().findViewById<View>(R.id.view_registration_header).visibility = View.VISIBLE

            requireActivity().findViewById<TextView>(R.id.txt_register_title).text = getString(R.string.register)
            // Fixed progress text for this step; view_02 to view_04 are coloured orange.
            view.txt_register_progress.text = "80%"
            view.txt_register_step_title.text = getString(R.string.add_family_members)

            view.view_02.setBackgroundResource(R.drawable.register_progress_orange)
            view.view_03.setBackgroundResource(R.drawable.register_progress_orange)
            view.view_04.setBackgroundResource(R.drawable.register_progress_orange)

            // The activity's back control is rebound on each call, so it saves this page and
            // returns to the communication preference step, like the Back button.
            requireActivity().findViewById<RelativeLayout>(R.id.rlt_register_back).setOnClickListener {
                /* Save all fields */
                saveRegistrationData()
                /* Reopen Communication Preference Fragment */
                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                transaction.replace(
                    R.id.fl_registration,
                    CommunicationFragment.newInstance(pageOneParams,pageTwoParams,pageThreeParams,registrationData.toString())
                )
                transaction.commit()
            }

        }
}
