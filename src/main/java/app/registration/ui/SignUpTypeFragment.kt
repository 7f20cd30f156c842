/*
 * Lets the user choose a sign-up path and a membership plan during registration, then passes that
 * choice to the next registration screen as a JSON string. onCreateView requests the registration
 * types and wires the three cards and the next button to MembershipTypeClickListener.
 * setupMembershipPager turns the JSON type arrays held in fields into MembershipSlider pages for a
 * ViewPager2, and saveSelectedMembership reads the current page back into the shared fields and
 * signUpJson. applySavedParams restores an earlier choice from the PAGE1_PARAMS argument before
 * the pager is built, so the pre-select loop can find it. The activity-result launcher copies
 * returned person details onto RegistrationActivity and opens ActivateConfirmationFragment, while
 * handleSignUpResponse routes on a response_code to an affiliate screen or an already-registered
 * dialog.
 */
package app.registration.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import app.network.ApiClient
import app.ui.adapters.MembershipSliderAdapter
import app.util.logScreenView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.MembershipSlider
import com.galvovik.hometeamns.models.singpass.SingpassInfoResponse
import com.galvovik.hometeamns.utility.showConfirmDialog
import com.galvovik.hometeamns.utility.showErrorWithActions
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import com.galvovik.hometeamns.view.registration.fragment.SignUpGetTypesCallback
import com.velronix.msafraxp.data.model.personinfo.PersonInfoResponse
import unnamed.MembershipTypeClickListener
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SignUpTypeFragment : Fragment() {
    /**
     * Set to true only in saveSelectedMembership, when the chosen page's parent is "corporate",
     * and reset to false at the start of every save.
     */
    var isCorporate = false
    /**
     * Holds the JSON from an earlier pass through this screen; applySavedParams parses it, and the
     * "1" branch of handleSignUpResponse forwards it unchanged.
     */
    var page1Params: String? = null
    var page2Params: String? = null
    var page3Params: String? = null
    var page4Params: String? = null
    var affiliateParams: String? = null
    var guestParams: String? = null
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Arrays of type objects read by setupMembershipPager; a null array adds no pages.
     */
    var ordinaryTypes: JSONArray? = null
    var associateTypes: JSONArray? = null
    var corporateTypes: JSONArray? = null
    var affiliateTypes: JSONArray? = null
    var personInfo: PersonInfoResponse? = null
    /**
     * Backs the pager, so list index equals pager position; it is cleared and refilled on every
     * setupMembershipPager call and indexed by currentItem in saveSelectedMembership.
     */
    val membershipSliders = mutableListOf<MembershipSlider>()

    /**
     * Replaced with a fresh object on every saveSelectedMembership call, then serialized into
     * PAGE1_PARAMS for the next screen.
     */
    var signUpJson = JSONObject()
    var memberType = ""
    var signUpType = ""
    /**
     * Setup skips pre-selection while this still holds its initial -999.
     */
    var registrationId = -999
    var registrationName = ""
    var registrationYear = -1
    var membershipLabel = ""
    var brandName = "ExampleClub"

    /**
     * Registered as a field initializer, so it exists before the fragment is created, as
     * registerForActivityResult requires; results with any code other than RESULT_OK are ignored.
     */
    @JvmField val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> if (result.resultCode == Activity.RESULT_OK) {
        val data: Intent? = result.data
        val singpassInfoResponse = data?.getSerializableExtra("info") as SingpassInfoResponse
        if (singpassInfoResponse.is_success) {
            this.personInfo = singpassInfoResponse.data
            personInfo?.let { data ->
                var nric = ""; data.uinfin?.let { nric = it.value }
                var name = ""; data.name?.let { name = it.value }
                var gender = ""
                // Code "M" maps to Male; any other code, including an empty one, maps to Female.
                data.sex?.let { gender = if (it.code == "M") "Male" else "Female" }
                var dob = ""; data.dob?.let {
                    try {
                        // Reformats ISO dates, e.g. "1990-03-15" becomes "15/03/1990"; if parsing
                        // throws, the trace is printed and dob stays empty. Locale.US keeps the
                        // digits ASCII.
                        val sourceFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        val date = sourceFormat.parse(it.value)
                        if (date != null) {
                            val targetFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)
                            dob = targetFormat.format(date)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // A phone value is taken only when both the mobile object and its nbr are present
                // and nbr is not blank.
                var phone = ""; data.mobileno?.let { phoneObj -> phoneObj.nbr?.let {
                    if (it.value.isNotBlank()) phone = it.value
                } }
                var floor = ""; var address = ""; var postal = ""
                // Each address part is copied only when it is not blank; otherwise its local keeps
                // "".
                var nationality = ""; var city = ""; data.regadd?.let {
                    if (it.floor.value.isNotBlank()) floor = it.floor.value
                    if (it.unit.value.isNotBlank()) address = it.unit.value
                    if (it.postal.value.isNotBlank()) postal = it.postal.value
                    if (it.street.value.isNotBlank()) nationality = it.street.value
                    if (it.block.value.isNotBlank()) city = it.block.value
                }
                var email = ""
                data.email?.let { if (it.value.isNotBlank()) email = it.value }

                // The cast assumes the host is RegistrationActivity; the locals are copied onto
                // its fields in the pairing written below before the screen is replaced.
                val registrationActivity = activity as RegistrationActivity
                registrationActivity.name = nric; registrationActivity.email = name
                registrationActivity.mobile = gender; registrationActivity.password = dob
                registrationActivity.dateOfBirth = phone; registrationActivity.referralCode =
                postal; registrationActivity.postalCode = city; registrationActivity.floor =
                floor; registrationActivity.address = address; registrationActivity.nationality =
                nationality; registrationActivity.city = email
                val transaction = requireActivity().supportFragmentManager.beginTransaction()
                // Serializes whatever saveSelectedMembership last built.
                val signUpJson = signUpJson.toString()
                val fragment = ActivateConfirmationFragment()
                val arguments = Bundle(); arguments.putString("PAGE1_PARAMS", signUpJson)
                fragment.arguments = arguments
                // No addToBackStack call follows, so pressing back does not bring this fragment
                // back.
                transaction.replace(R.id.fl_registration, fragment)
                transaction.commit()
            }
        } else {
            // When is_success is false, a retry dialog is shown instead of leaving the screen.
            showConfirmDialog(requireContext(), "Error",
                "Not able to fetch information, Please try again.",
                getString(R.string.positive_button_try_again),
                getString(R.string.negative_button),
                SingpassLaunchDialogListener(this),
                SingpassCancelListener.INSTANCE)
        }
    } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Get back arguments
        arguments?.let {
            page1Params = it.getString(PAGE1_PARAMS)
            page2Params = it.getString(PAGE2_PARAMS)
            page3Params = it.getString(PAGE3_PARAMS)
            page4Params = it.getString(PAGE4_PARAMS)
            affiliateParams = it.getString(AFFILIATE_PARAMS)
            guestParams = it.getString(GUEST_PARAMS)
        }

        // Firebase
        firebaseAnalytics = Firebase.analytics
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_sign_up_type, container, false)

        // Header
        requireActivity().findViewById<RelativeLayout>(R.id.rlt_back_parent).visibility = View.VISIBLE
        // These header views belong to the host activity layout, so they are found through
        // requireActivity() rather than the inflated view.
        requireActivity().findViewById<View>(R.id.view_registration_header).visibility = View.VISIBLE
        requireActivity().findViewById<TextView>(R.id.txt_register_title).visibility = View.VISIBLE
        requireActivity().findViewById<TextView>(R.id.txt_register_title).text =
            getString(R.string.register)

        // Back Button
        requireActivity().findViewById<RelativeLayout>(R.id.rlt_register_back).setOnClickListener(
            LeavePageClickListener2(this)
        )

        // Types API Information
        val apiClient = ApiClient(activity)
        // Passes this fragment and the inflated view to SignUpGetTypesCallback; the boolean flags
        // are positional ApiClient options.
        apiClient.get(null, "/registration/get_types", true, false, true, SignUpGetTypesCallback(this, v))

        // Card Events
        v.findViewById<CardView>(R.id.card_home_team_ns)
            .setOnClickListener(MembershipTypeClickListener(0, this, v))
        v.findViewById<CardView>(R.id.card_affiliate)
            .setOnClickListener(MembershipTypeClickListener(1, this, v))
        v.findViewById<CardView>(R.id.card_guest)
            .setOnClickListener(MembershipTypeClickListener(2, this, v))

        // Next button
        v.findViewById<Button>(R.id.btn_sign_up_next).setOnClickListener(
            MembershipTypeClickListener(3, this, v)
        )

        // Returns the view
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Logged on every resume, so returning from the launched activity logs the screen view again.
     */
    override fun onResume() {
        super.onResume()

        // Firebase
        logScreenView(
            mFirebaseAnalytics = firebaseAnalytics,
            screenName = "registration_select_signup_type",
        )
    }

    /**
     * Builds pages in a fixed order: ordinary, then associate, then corporate, or only affiliate.
     * For example, two ordinary types and one associate type give pages 0 and 1 ordinary and page
     * 2 associate.
     */
    fun setupMembershipPager(view: View, isAffiliate: Boolean) {
        membershipSliders.clear()

        if (!isAffiliate) {
            ordinaryTypes?.let {
                val total = it.length()
                for (index in 0 until total) {
                    val data = it.optJSONObject(index)
                    val id = data.optInt("registration_type_id")
                    val desc = data.optString("description")
                    // optDouble gives NaN and optInt gives 0 when a key is missing.
                    val price = data.optDouble("price")
                    val year = data.optInt("years")

                    // Title and desc come from resources shared by every ordinary page, while the
                    // server description goes into type, which saveSelectedMembership later stores
                    // as registrationName.
                    membershipSliders.add(MembershipSlider(
                        id = id,
                        title = getString(R.string.ordinary_membership),
                        desc = getString(R.string.ordinary_description),
                        type = desc, price = price, years = year,
                        label = "", parent = "ordinary",
                    ))
                }
            }

            associateTypes?.let {
                val total = it.length()
                for (index in 0 until total) {
                    val data = it.optJSONObject(index)
                    val id = data.optInt("registration_type_id")
                    val desc = data.optString("description")
                    val price = data.optDouble("price")
                    val year = data.optInt("years")

                    membershipSliders.add(MembershipSlider(
                        id = id,
                        title = getString(R.string.associate_membership),
                        desc = getString(R.string.associate_description),
                        type = desc, price = price, years = year,
                        label = "", parent = "associate",
                    ))
                }
            }

            corporateTypes?.let {
                val total = it.length()
                for (index in 0 until total) {
                    val data = it.optJSONObject(index)
                    val id = data.optInt("registration_type_id")
                    val desc = data.optString("description")
                    val price = data.optDouble("price")
                    val year = data.optInt("years")

                    membershipSliders.add(MembershipSlider(
                        id = id,
                        title = getString(R.string.corporate_membership),
                        desc = getString(R.string.corporate_description),
                        type = desc, price = price, years = year,
                        label = "", parent = "corporate",
                    ))
                }
            }
        } else {
            // Affiliate entries use different keys and have no price, so price is 0.0 and years is
            // -1.
            affiliateTypes?.let {
                val total = it.length()
                for (index in 0 until total) {
                    val data = it.optJSONObject(index)
                    val id = data.optInt("affiliate_type_id")
                    val affiliateName = data.optString("affiliate_type_name")
                    val midNumber = data.optString("mid")
                    val midLabel = data.optString("membership_id_label")
                    var description = ""

                    // Ids 1 to 3 pick a description resource; any other id leaves it empty.
                    when (id) {
                        1 -> description = getString(R.string.safra_member_description)
                        2 -> description = getString(R.string.passion_member_description)
                        3 -> description = getString(R.string.jom_member_description)
                    }

                    membershipSliders.add(MembershipSlider(
                        id = id,
                        title = affiliateName,
                        desc = description,
                        type = midNumber, price = 0.0, years = -1,
                        label = midLabel, parent = "affiliate",
                    ))
                }
            }
        }

        // View pager adapter
        val adapter = MembershipSliderAdapter(requireActivity(), membershipSliders, isAffiliate)
        view.findViewById<ViewPager2>(R.id.viewPager).adapter = adapter
        // Turning off clipping lets neighbouring pages show inside the padding, and
        // offscreenPageLimit 3 keeps up to three pages built on each side of the current one.
        view.findViewById<ViewPager2>(R.id.viewPager).clipToPadding = false
        view.findViewById<ViewPager2>(R.id.viewPager).clipChildren = false
        view.findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 3
        // Child 0 of ViewPager2 is its internal RecyclerView, which is where the overscroll glow
        // is turned off.
        view.findViewById<ViewPager2>(R.id.viewPager).getChildAt(0).overScrollMode =
            View.OVER_SCROLL_NEVER
        // Each page is given a 40 px margin, then scaled by ScalePageTransformer.
        val pageTransformer = CompositePageTransformer()
        pageTransformer.addTransformer(MarginPageTransformer(40))
        pageTransformer.addTransformer(ScalePageTransformer)
        view.findViewById<ViewPager2>(R.id.viewPager).setPageTransformer(pageTransformer)

        // Links the tab indicator to the pager; the no-op strategy leaves the tabs without text.
        TabLayoutMediator(
            view.findViewById<TabLayout>(R.id.tab_layout),
            view.findViewById<ViewPager2>(R.id.viewPager),
            TabNoOpStrategy
        ).attach()

        // Pre-select membership type
        if (registrationId != -999) {
            // Matching the title as well as the id tells apart groups whose ids can coincide, such
            // as ordinary id 3 and associate id 3. The loop does not break, so the last match
            // wins.
            for (index in 0 until membershipSliders.count()) {
                if ((registrationId == membershipSliders[index].id) and
                    (memberType == membershipSliders[index].title)) {
                    view.findViewById<ViewPager2>(R.id.viewPager).currentItem = index
                }
            }
        }
    }

    /**
     * A Guest sign-up records only signUpType. For the other types, if the pager is empty, the
     * fields left from an earlier selection are written unchanged.
     */
    fun saveSelectedMembership(view: View) {
        var price = 0.0; signUpJson = JSONObject()
        signUpJson.put("signUpType", signUpType); isCorporate = false

        if (signUpType != "Guest") {
            val position = view.findViewById<ViewPager2>(R.id.viewPager).currentItem
            // Position is within bounds because the pager holds exactly the membershipSliders
            // pages; `and` evaluates both sides.
            if ((position >= 0) and (membershipSliders.count() > 0)) {
                registrationId = membershipSliders[position].id
                registrationName = membershipSliders[position].type
                registrationYear = membershipSliders[position].years
                membershipLabel = membershipSliders[position].label
                price = membershipSliders[position].price
                memberType = membershipSliders[position].title
                if (membershipSliders[position].parent == "corporate") {
                    isCorporate = true
                }
            }

            signUpJson.put("memberType", memberType)
            signUpJson.put("registrationId", registrationId)
            signUpJson.put("registrationName", registrationName)
            signUpJson.put("registrationYear", registrationYear)
            signUpJson.put("memberPrice", price)
        }
    }

    /**
     * Argument keys must match the ones read in onCreate.
     */
    companion object {
        private const val PAGE1_PARAMS = "PAGE1_PARAMS"
        private const val PAGE2_PARAMS = "PAGE2_PARAMS"
        private const val PAGE3_PARAMS = "PAGE3_PARAMS"
        private const val PAGE4_PARAMS = "PAGE4_PARAMS"
        private const val AFFILIATE_PARAMS = "AFFILIATE_PARAMS"
        private const val GUEST_PARAMS = "GUEST_PARAMS"

        /**
         * Null arguments are stored as null and read back as null in onCreate.
         */
        fun newInstance(
            param1: String?,
            param2: String?,
            param3: String?,
            param4: String?,
            affiliate: String?,
            guest: String?,
        ): SignUpTypeFragment {
            val fragment = SignUpTypeFragment()
            val args = Bundle()
            args.putString(PAGE1_PARAMS, param1)
            args.putString(PAGE2_PARAMS, param2)
            args.putString(PAGE3_PARAMS, param3)
            args.putString(PAGE4_PARAMS, param4)
            args.putString(AFFILIATE_PARAMS, affiliate)
            args.putString(GUEST_PARAMS, guest)
            fragment.arguments = args
            return fragment
        }

        /**
         * The dialog is not cancelable, so only its two buttons close it.
         */
        fun showMyInfoDialog(fragment: SignUpTypeFragment) {
            val dialogView = LayoutInflater.from(fragment.requireActivity())
                .inflate(R.layout.dialog_my_info, null)
            val builder = AlertDialog.Builder(fragment.requireContext())
                .setView(dialogView)
            builder.setCancelable(false)

            val alertDialog = builder.create()
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            alertDialog.show()

            // Button events
            alertDialog.findViewById<Button>(R.id.btn_dialog_my_info_cancel)!!
                .setOnClickListener(DialogCloseClickListener(alertDialog))
            // Buttons are looked up after show(), once the dialog's content view is installed.
            alertDialog.findViewById<Button>(R.id.btn_dialog_my_info_proceed)!!
                .setOnClickListener(SingpassClickListener(
                fragment = fragment, dialog = alertDialog))
        }

        /**
         * Restores an earlier choice and builds the matching pager. For example,
         * {"signUpType":"Affiliate","registrationId":2} restores id 2 and builds the affiliate
         * pager. Any type other than Guest or Affiliate is normalised to "HomeTeamNS". Malformed
         * JSON prints a trace and builds no pager, and null params build the ordinary pager.
         */
        fun applySavedParams(fragment: SignUpTypeFragment, view: View) {
            if (fragment.page1Params != null) {
                try { val json = JSONObject(fragment.page1Params.toString())
                    fragment.signUpType = json.optString("signUpType")
                    if (fragment.signUpType != "Guest") {
                        fragment.memberType = json.optString("memberType")
                        // optInt returns 0 for a missing key, so registrationId moves off -999 and
                        // pre-selection is attempted.
                        fragment.registrationId = json.optInt("registrationId")
                        fragment.registrationName = json.optString("registrationName")
                        fragment.registrationYear = json.optInt("registrationYear")

                        if (fragment.signUpType != "Affiliate") {
                            fragment.signUpType = "HomeTeamNS"
                            fragment.setupMembershipPager(view, isAffiliate = false)
                        } else {
                            fragment.signUpType = "Affiliate"
                            fragment.setupMembershipPager(view, isAffiliate = true)
                        }
                    } else {
                        fragment.signUpType = "HomeTeamNS"
                        fragment.setupMembershipPager(view, isAffiliate = false)
                        fragment.setupMembershipPager(view, isAffiliate = false)
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            } else { fragment.setupMembershipPager(view, isAffiliate = false) }
        }

        /**
         * Routes on response_code: "0" opens AffiliateRegistrationFragment, "1" opens
         * VerifyAffiliateFragment, and "2" shows an already-registered dialog; any other code does
         * nothing.
         */
        fun handleSignUpResponse(fragment: SignUpTypeFragment, obj: JSONObject, id: String) {
            when (obj.optString("response_code")) { "0" -> {
                // The trace is started only while the fragment is attached to an activity.
                if (fragment.isAdded) {
                    (fragment.activity as RegistrationActivity).startTrace("Affiliate")
                }
                val transaction = fragment.requireActivity().supportFragmentManager.beginTransaction()
                val signUpJson = fragment.signUpJson.toString()
                val affiliateParams = fragment.affiliateParams
                // This local shadows the parameter, so signUpJson and affiliateParams must be read
                // from the original fragment on the lines above, before this line.
                val fragment = AffiliateRegistrationFragment()
                val arguments = Bundle()
                arguments.putString("PAGE1_PARAMS", signUpJson)
                arguments.putString("AFFILIATE_PARAMS", affiliateParams)
                arguments.putString("AFFILIATE_MEMBERSHIP_ID", id)
                arguments.putString("FROM_ACTION_PARAMS", "NO_RECORD")
                arguments.putString("AFFILIATE_OTP_UID", null)
                arguments.putString("OTP_PARAMS", null)
                fragment.arguments = arguments
                transaction.replace(R.id.fl_registration, fragment)
                transaction.commit()
            }
            "1" -> {
                // The code proceeds only when a data object is present; it forwards the original
                // page1Params, not the newly built signUpJson.
                obj.optJSONObject("data")?.let {
                    if (fragment.isAdded) {
                        (fragment.activity as RegistrationActivity).startTrace(
                            "Affiliate"
                        )
                    }
                    val requestId = it.optString("request_id")

                    val transaction = fragment.requireActivity().supportFragmentManager.beginTransaction()
                    val signUpJson = fragment.page1Params
                    val fragment = VerifyAffiliateFragment()
                    val arguments = Bundle()
                    arguments.putString("PAGE1_PARAMS", signUpJson)
                    arguments.putString("AFFILIATE_PARAMS", null)
                    arguments.putString("AFFILIATE_OTP_UID", requestId)
                    arguments.putString("FROM_ACTION_PARAMS", "HAVE_RECORD")
                    arguments.putString("MEMBER_ID_PARAMS", id)
                    arguments.putString("EMAIL_PARAMS", "")
                    fragment.arguments = arguments
                    transaction.replace(R.id.fl_registration, fragment)
                    transaction.commit()
                }
            }
            "2" -> {
                val dialog = showErrorWithActions(
                    title = null,
                    message = fragment.getString(R.string.registered_already),
                    positive = "Proceed", negative = null,
                    activity = fragment.requireActivity()
                )
                // Replaces the positive button's listener with LoginRedirectListener, which
                // receives both the fragment and the dialog.
                dialog.findViewById<TextView>(R.id.btn_dialog_error2_positive)!!
                    .setOnClickListener(LoginRedirectListener(fragment, dialog))
            }}
        }

        /**
         * Scales pages vertically by distance from centre: position 0 gives 1.0, 0.5 gives 0.925,
         * ±1 gives 0.85, and ±2 gives 0.7.
         */
        object ScalePageTransformer : ViewPager2.PageTransformer {
            override fun transformPage(page: View, position: Float) {
                val scaleFactor = 0.85f
                val scale = scaleFactor + (1 - kotlin.math.abs(position)) * 0.15f
                page.scaleY = scale
            }
        }

        /**
         * An empty body leaves every tab as created, serving only as a position indicator.
         */
        object TabNoOpStrategy : TabLayoutMediator.TabConfigurationStrategy { override fun onConfigureTab(
            tab: TabLayout.Tab,
            position: Int) { } }
    }
}
