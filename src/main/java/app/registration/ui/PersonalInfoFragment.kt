/*
 * Builds registration step 2, the applicant's particulars form, and restores it from the saved
 * page 2 or from Singpass details. onCreate reads the four page params and the member type.
 * onCreateView then sets up the host's header, the gender control and the Singpass button, applies
 * any Singpass details, and finally restores page 2, so saved text overrides Singpass text. The
 * canEdit flags, the validity flags and the floor/unit lists are shared state for the validate
 * listener and the address callback. Both the Singpass fill and the restore go through
 * setupFloorSpinner and bindFloorSpinner, which link the floor picker to the unit picker.
 */
package app.registration.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.network.ApiClient
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.models.FloorUnitData
import com.galvovik.hometeamns.models.singpass.SingpassInfoResponse
import com.galvovik.hometeamns.utility.showConfirmDialog
import com.galvovik.hometeamns.view.registration.RegistrationActivity
import com.galvovik.hometeamns.view.registration.fragment.PersonalInfoGetAddressCallback
import com.galvovik.hometeamns.view.singpass.SingpassActivity
import org.json.JSONArray
import org.json.JSONObject
import unnamed.RegistrationClickListener

/**
 * Registration step 2: the applicant's particulars. PersonalInfoValidateListener checks the form
 * and sends page 2 of /registration/validate_member; the reply leads to CommunicationFragment.
 * A corporate sign-up (the activity is locked) arrives with the Singpass details SignUpTypeFragment
 * stored on RegistrationActivity; the fields they fill can't be edited.
 */
class PersonalInfoFragment : Fragment() {
    /**
     * Each page's params are a JSON string passed in through the arguments; they stay null when
     * they are absent.
     */
    var page1Params: String? = null
    var page2Params: String? = null
    var page3Params: String? = null
    var page4Params: String? = null

    /** What this step hands on as page 2: {"personalInfoViewData": {...}}. */
    var pendingJson = JSONObject()

    /** Page 1 with this step's fields, for going back to the sign-up type step. */
    var registrationData: String? = null
    /**
     * The membership type from page 1; it decides whether gender is shown as fixed text.
     */
    var memberType = ""

    /**
     * Set once Singpass details have filled the form.
     */
    var fromSingpass = false
    /**
     * Each flag is false when Singpass supplied that field, which then stays disabled.
     */
    var canEditNric = true
    var canEditName = true
    var canEditBirthDate = true
    var canEditMobile = true
    var canEditPostal = true
    var canEditStreet = true
    var canEditHouse = true
    var canEditFloor = true
    var canEditUnit = true
    var canEditEmail = true

    /**
     * These are set by the validation of each field, not here.
     */
    var isNricValid = false
    var isEmailValid = false
    var isMobileValid = false

    /**
     * hasFloors is true only when a floor list came from Singpass or from saved page 2.
     */
    var hasFloors = false
    var floorList: Array<String> = emptyArray()
    var unitList: Array<String> = emptyArray()
    var floorUnitList: MutableList<FloorUnitData> = mutableListOf()

    /** Singpass run again from this step: its details replace the form's. */
    val singpassLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only a successful result with data changes anything; a cancelled or failed Singpass
            // run leaves the form as it is.
            val info = result.data?.getSerializableExtra("info") as? SingpassInfoResponse
            val data = info?.data
            if (info != null && info.is_success && data != null) {
                // The details go into RegistrationActivity's fields in the order
                // applySingpassDetails reads them back. For example, the NRIC goes into name and
                // the full name into email.
                val host = activity as RegistrationActivity
                host.name = data.uinfin?.value ?: ""
                host.email = data.name?.value ?: ""
                // A sex code of "M" gives "Male"; any other code gives "Female".
                host.mobile = if (data.sex?.code == "M") "Male" else "Female"
                // The date is reordered; for example, "1990-05-12" becomes "12/05/1990".
                host.password = data.dob?.value?.split("-")?.reversed()?.joinToString("/") ?: ""
                host.dateOfBirth = data.mobileno?.nbr?.value ?: ""
                host.referralCode = data.regadd?.postal?.value ?: ""
                host.postalCode = data.regadd?.block?.value ?: ""
                host.nationality = data.regadd?.street?.value ?: ""
                host.floor = data.regadd?.floor?.value ?: ""
                host.address = data.regadd?.unit?.value ?: ""
                host.city = data.email?.value ?: ""
                // Once the view has been destroyed, only the host's fields are updated.
                view?.let { applySingpassDetails(it) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            page1Params = it.getString("PAGE1_PARAMS")
            page2Params = it.getString("PAGE2_PARAMS")
            page3Params = it.getString("PAGE3_PARAMS")
            page4Params = it.getString("PAGE4_PARAMS")
        }
        // Going back to the sign-up type step starts from page 1 unchanged until this step adds
        // its fields.
        registrationData = page1Params
        // memberType stays "" when there is no page 1.
        page1Params?.let { memberType = JSONObject(it).optString("memberType") }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_personal_info, container, false)
        val host = requireActivity()
        // These views belong to the host activity, so every step that it shows changes them.
        host.findViewById<View>(R.id.rlt_back_parent).visibility = View.VISIBLE
        host.findViewById<View>(R.id.view_registration_header).visibility = View.VISIBLE
        host.findViewById<TextView>(R.id.txt_register_title).text = getString(R.string.personal_information)
        host.findViewById<RelativeLayout>(R.id.rlt_register_back).setOnClickListener(LeavePageClickListener(this))

        val genders = arrayOf("Male", "Female")
        view.findViewById<Spinner>(R.id.spinner_gender).adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, genders)
        // Ordinary members and Singpass details show the gender as text; the others pick it.
        val genderFixed = memberType == getString(R.string.ordinary_membership)
        view.findViewById<TextView>(R.id.txt_gender).visibility = if (genderFixed) View.VISIBLE else View.GONE
        view.findViewById<Spinner>(R.id.spinner_gender).visibility = if (genderFixed) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.txt_gender).setOnClickListener {
            val text = it as TextView
            // Tapping the text switches between the two genders.
            text.text = if (text.text == genders[0]) genders[1] else genders[0]
        }

        // The host must be a RegistrationActivity; the cast fails under any other activity.
        val locked = (host as RegistrationActivity).isLocked
        view.findViewById<RelativeLayout>(R.id.rlt_htd).visibility = if (locked) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.txt_htd).text = host.country
        view.findViewById<Button>(R.id.btn_personal_singpass).visibility = if (locked) View.VISIBLE else View.GONE
        // Details are applied only when a Singpass name is present on the host.
        if (locked && host.name.isNotEmpty()) applySingpassDetails(view)
        // The restore runs after the Singpass fill, so saved text replaces it, but the fields that
        // fill disabled stay disabled.
        restore(view)

        view.findViewById<Button>(R.id.btn_get_address).setOnClickListener {
            // The lookup is sent without a token, with the postal code as typed.
            ApiClient(activity).post(null, "/common/get_address", true,
                hashMapOf("postal_code" to view.findViewById<EditText>(R.id.ed_postal_code).text.toString()),
                false, true, PersonalInfoGetAddressCallback(this, view))
        }
        view.findViewById<Button>(R.id.btn_personal_singpass).setOnClickListener(RegistrationClickListener(0, this))
        view.findViewById<Button>(R.id.btn_personal_back).setOnClickListener(RegistrationClickListener(1, this))
        view.findViewById<Button>(R.id.btn_personal_next).setOnClickListener(PersonalInfoValidateListener(this, view))
        return view
    }

    /** Fills the form from the Singpass details on RegistrationActivity; filled fields are fixed. */
    fun applySingpassDetails(view: View) {
        val host = activity as RegistrationActivity
        fromSingpass = true
        // An empty value leaves the field enabled; the result is that field's canEdit flag.
        fun fill(id: Int, value: String): Boolean {
            view.findViewById<EditText>(id).setText(value)
            view.findViewById<EditText>(id).isEnabled = value.isEmpty()
            return value.isEmpty()
        }
        canEditNric = fill(R.id.ed_nric, host.name)
        canEditName = fill(R.id.ed_full_name, host.email)
        canEditBirthDate = fill(R.id.ed_dob, host.password)
        canEditMobile = fill(R.id.ed_mobile_no, host.dateOfBirth)
        canEditPostal = fill(R.id.ed_postal_code, host.referralCode)
        canEditHouse = fill(R.id.ed_house_no, host.postalCode)
        canEditStreet = fill(R.id.ed_street_name, host.nationality)
        canEditEmail = fill(R.id.ed_personal_email, host.city)
        // Floor and unit are pickers, not text fields, so their flags come straight from the host
        // values.
        canEditFloor = host.floor.isEmpty()
        canEditUnit = host.address.isEmpty()
        // A Singpass floor gives one-entry floor and unit lists that hold just that floor and
        // unit.
        if (!canEditFloor) {
            hasFloors = true
            floorList = arrayOf(host.floor)
            unitList = arrayOf(host.address)
            floorUnitList = mutableListOf(FloorUnitData(host.floor, listOf(host.address)))
            setupFloorSpinner(view)
        }
        // Singpass gender is always shown as fixed text, whatever the member type.
        view.findViewById<TextView>(R.id.txt_gender).text = host.mobile
        view.findViewById<TextView>(R.id.txt_gender).visibility = View.VISIBLE
        view.findViewById<Spinner>(R.id.spinner_gender).visibility = View.GONE
    }

    /** Coming back from the next step: page 2's saved fields refill the form. */
    private fun restore(view: View) {
        // Without saved page 2 data the form keeps its current content.
        val saved = page2Params?.let { JSONObject(it).optJSONObject("personalInfoViewData") } ?: return
        val fields = mapOf(R.string.nric_field to R.id.ed_nric, R.string.full_name_suggest_field to R.id.ed_full_name,
            R.string.dob_suggest_field to R.id.ed_dob, R.string.mobile_num_field to R.id.ed_mobile_no,
            R.string.postal_field to R.id.ed_postal_code, R.string.street_field to R.id.ed_street_name,
            R.string.house_block_field to R.id.ed_house_no, R.string.email_field to R.id.ed_personal_email,
            R.string.password_field to R.id.ed_password, R.string.confirm_password_field to R.id.ed_confirm_password)
        // A missing key gives "", which clears that field.
        for ((key, id) in fields) view.findViewById<EditText>(id).setText(saved.optString(getString(key)))
        view.findViewById<TextView>(R.id.txt_gender).text = saved.optString(getString(R.string.gender_field))
        // The floor and unit lists of the address lookup, and the floor-unit chosen from them.
        val picked = saved.optString(getString(R.string.floor_field), "0-0")
        if (picked == "0-0") return
        // A null array gives an empty list.
        fun strings(array: JSONArray?) = List(array?.length() ?: 0) { array!!.optString(it) }
        hasFloors = true
        floorList = strings(saved.optJSONArray(getString(R.string.floor_list))).toTypedArray()
        unitList = strings(saved.optJSONArray(getString(R.string.unit_list))).toTypedArray()
        val floorUnits = saved.optJSONArray(getString(R.string.floor_unit_list))
        // Each entry's "floor" and "unit" fields rebuild one floor with its units.
        floorUnitList = MutableList(floorUnits?.length() ?: 0) {
            FloorUnitData(floorUnits!!.getJSONObject(it).optString("floor"), strings(floorUnits.getJSONObject(it).optJSONArray("unit")))
        }
        // With picked "05-12", choosing floor "05" then selects unit "12" in the unit picker.
        setupFloorSpinner(view, picked)
        // A saved floor that is missing from the list falls back to the first entry.
        view.findViewById<Spinner>(R.id.spinner_floor).setSelection(maxOf(0, floorList.indexOf(picked.substringBefore("-"))))
    }

    fun setupFloorSpinner(view: View, picked: String = "") {
        val floorSpinner = view.findViewById<Spinner>(R.id.spinner_floor)
        // Both rows are shown whenever a floor list is bound.
        view.findViewById<RelativeLayout>(R.id.rlt_floor).visibility = View.VISIBLE
        view.findViewById<RelativeLayout>(R.id.rlt_unit).visibility = View.VISIBLE
        bindFloorSpinner(view, floorSpinner, android.R.layout.simple_spinner_dropdown_item, floorList, unitList, floorUnitList, picked)
    }

    /** Asks before Singpass replaces what was typed. */
    fun launchSingpass() {
        // Only the positive button goes on, through ClearStepDialogListener, which is given this
        // form's view.
        showConfirmDialog(requireContext(), "Retrieve Myinfo with Singpass",
            "The details entered will be replaced.", getString(R.string.positive_button),
            getString(R.string.negative_button), ClearStepDialogListener(this, requireView()),
            LeavePageCancelListener.INSTANCE)
    }

    companion object {
        /**
         * The four page strings are stored as arguments and read back in onCreate.
         */
        @JvmStatic
        fun newInstance(param1: String?, param2: String?, param3: String?, param4: String?) =
            PersonalInfoFragment().apply {
                arguments = Bundle().apply {
                    putString("PAGE1_PARAMS", param1)
                    putString("PAGE2_PARAMS", param2)
                    putString("PAGE3_PARAMS", param3)
                    putString("PAGE4_PARAMS", param4)
                }
            }

        @JvmStatic
        fun launchSingpass(fragment: PersonalInfoFragment) {
            // Its result comes back in singpassLauncher.
            fragment.singpassLauncher.launch(Intent(fragment.requireActivity(), SingpassActivity::class.java))
        }
    }
}

/**
 * Fills a floor picker; choosing a floor shows its units in the unit picker, the placeholder all units.
 * picked ("floor-unit", as page 2 keeps it) chooses its unit when its floor is chosen.
 */
fun bindFloorSpinner(view: View, floorSpinner: Spinner, rowLayout: Int, floorList: Array<String>,
                     unitList: Array<String>, floorUnitList: List<FloorUnitData>, picked: String = "") {
    // The adapter uses the same row layout as the unit picker.
    floorSpinner.adapter = ArrayAdapter(view.context, rowLayout, floorList)
    floorSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
            // A floor with no entry in floorUnitList, such as a placeholder, shows all units.
            val units = floorUnitList.firstOrNull { it.floorNo == floorList[position] }?.unitArray ?: listOf(*unitList)
            val unitSpinner = view.findViewById<Spinner>(R.id.spinner_unit)
            unitSpinner?.adapter = ArrayAdapter(view.context, rowLayout, units)
            // A picked value that matches no unit on this floor selects the first unit.
            unitSpinner?.setSelection(maxOf(0, units.indexOfFirst { "${floorList[position]}-$it" == picked }))
        }
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
}
