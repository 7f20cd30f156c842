/*
 * Checks a clubhouse ID for villa check-in or gym redemption. onCreate reads the date arguments
 * and creates analytics and a single-thread camera executor. onCreateView picks villa or gym texts
 * from the host's gymRedeemPending flag and sizes the camera preview. onViewCreated asks the host
 * VillaAccessActivity to request permission and start the camera. validateClubhouseId and
 * validateGymClubhouseId stop the camera if its provider is set, then send the ID with the member
 * or guest token to ClubhouseIdHandler or GymClubhouseIdHandler. openCheckInDetails opens the
 * booking details screen, and showCheckInFailureDialog shows a failure dialog.
 */
package app.villa.access2

import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.fragment.app.Fragment
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.util.logScreenView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.showErrorWithPositive
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import com.galvovik.hometeamns.view.villa.access.fragment.ClubhouseIdHandler
import com.galvovik.hometeamns.view.villa.access.fragment.GymClubhouseIdHandler
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject
import unnamed.VillaAccessDialogClickListener

class VillaVerificationFragment : Fragment() {
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Created in onCreate and shut down in onDestroy, or earlier by a validate method; calling
     * shutdown on an ExecutorService that is already shut down has no effect.
     */
    lateinit var cameraExecutor: ExecutorService
    /**
     * Not assigned in this class; both validate methods test isInitialized before touching it.
     */
    lateinit var cameraProvider: ProcessCameraProvider

    /**
     * Stays -1 until onCreateView measures the display, then holds the display width in pixels,
     * e.g. 1080 on a 1080 by 2400 screen.
     */
    var screenWidth: Int = -1

    /**
     * Copied from CHECK_IN_PARAM and CHECK_OUT_PARAM; both stay null when the fragment has no
     * arguments.
     */
    private var checkInDate: String? = null
    private var checkOutDate: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            checkInDate = it.getString("CHECK_IN_PARAM")
            checkOutDate = it.getString("CHECK_OUT_PARAM")
        }

        firebaseAnalytics = Firebase.analytics
        cameraExecutor = Executors.newSingleThreadExecutor()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentView = inflater.inflate(R.layout.fragment_villa_verification, container, false)

        // The same layout serves villa check-in and gym redemption; the host's gymRedeemPending
        // flag chooses the toolbar title and the key-in button text.
        if ((activity as VillaAccessActivity).gymRedeemPending) {
            (activity as VillaAccessActivity).findViewById<TextView>(R.id.txt_villa_access_title).text =
                getString(R.string.redemption)
            fragmentView.findViewById<Button>(R.id.btn_key_villa_id).text =
                getString(R.string.key_in_gym_id)
        } else {
            (activity as VillaAccessActivity).findViewById<TextView>(R.id.txt_villa_access_title).text =
                getString(R.string.villa_verification)
            fragmentView.findViewById<Button>(R.id.btn_key_villa_id).text =
                getString(R.string.key_in_villa_id)
        }

        val displayMetrics = DisplayMetrics()
        requireActivity().apply {
            // From API 30 the activity's display gives the real metrics; older releases use the
            // deprecated default display. If display is null, the metrics keep their zero defaults
            // and screenWidth becomes 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display?.getRealMetrics(displayMetrics)
            } else {
                @Suppress("DEPRECATION")
                windowManager.defaultDisplay.getMetrics(displayMetrics)
            }
        }
        screenWidth = displayMetrics.widthPixels

        fragmentView.findViewById<PreviewView>(R.id.preview_view)
            .apply {
                // The width fills the parent and the height equals the screen width, so on a
                // full-width parent the preview is square, e.g. 1080 by 1080 pixels.
                layoutParams =
                    RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        screenWidth
                    )
            }

        fragmentView.findViewById<Button>(R.id.btn_key_villa_id)
            .setOnClickListener(VillaBookingDialogClick(this))


        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as VillaAccessActivity).askPermissionAndStartCamera(this@VillaVerificationFragment)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the camera thread when the fragment is destroyed, unless a validate method has
        // already shut it down.
        cameraExecutor.shutdown()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()

        // Logged in onResume, so a screen view is recorded each time the fragment returns to the
        // foreground.
        firebaseAnalytics.logScreenView("villa_verification")
    }

    companion object {
        /**
         * Passed to VillaAccessDialogClickListener in the villa branch of
         * showCheckInFailureDialog; the gym branch passes the literal 1 instead.
         */
        const val ZERO = 0
    }

    fun showCheckInFailureDialog() {
        val fragment = this
        // Both branches share the title and the button text. They differ only in the message
        // string and in the first argument given to VillaAccessDialogClickListener.
        if (!(fragment.activity as VillaAccessActivity).gymRedeemPending) {
            val failureDialog =
                showErrorWithPositive(
                    fragment.requireActivity(),
                    fragment.getString(R.string.check_in_unsuccessful_dialog_title),
                    fragment.getString(R.string.check_in_unsuccessful_dialog_message),
                    fragment.getString(R.string.check_in_unsuccessful_dialog_positive)
                )

            // The !! throws NullPointerException if the dialog from showErrorWithPositive has no
            // btn_dialog_error3_positive view.
            failureDialog.findViewById<TextView>(R.id.btn_dialog_error3_positive)!!
                .setOnClickListener(
                    VillaAccessDialogClickListener(
                        ZERO,
                        fragment,
                        failureDialog
                    )
                )
        } else {
            val failureDialog =
                showErrorWithPositive(
                    fragment.requireActivity(),
                    fragment.getString(R.string.check_in_unsuccessful_dialog_title),
                    fragment.getString(R.string.check_in_gym_unsuccessful_dialog_message),
                    fragment.getString(R.string.check_in_unsuccessful_dialog_positive)
                )

            failureDialog.findViewById<TextView>(R.id.btn_dialog_error3_positive)!!
                .setOnClickListener(
                    VillaAccessDialogClickListener(
                        1,
                        fragment,
                        failureDialog
                    )
                )
        }
    }

    /**
     * Does nothing when the JSON has no data object. Absent fields fall back to org.json's opt
     * defaults, such as 0 for booking_id and false for deposit_enabled; deposit_amount defaults to
     * -1.0 instead.
     */
    fun openCheckInDetails(json: JSONObject) {
        val fragment = this
        json.optJSONObject("data")?.let {
            val bookingId = it.optInt("booking_id")
            val villaCategoryName = it.optString("villa_category_name")
            val deposit = it.optDouble("deposit_amount", -1.0)
            val branchName = it.optString("villa_branch")
            val slug = it.optString("villa_name")
            val checkIn = it.optString("check_in")
            val checkOut = it.optString("check_out")

            val memberName = it.optString("member_name")
            val memberContact = it.optString("member_contact")
            val memberEmail = it.optString("member_email")

            val inventoryTnc = it.optString("inventory_tnc")
            val inventoryDescription = it.optString("inventory_description")
            val inventoryPdf = it.optString("inventory_pdf")

            val depositEnable = it.optBoolean("deposit_enabled")

            // Stays null without an images array; otherwise the whole array is kept as its JSON
            // text, e.g. ["a.jpg","b.jpg"], and passed on as one string.
            var images: String? = null

            it.optJSONArray("images")?.let { imageUrl ->
                images = imageUrl.toString()
            }

            val bookingDetailsFragment = VillaBookingDetailsFragment()
            val args = Bundle()
            args.putInt("BOOKING_ID_PARAM", bookingId)
            args.putString("VILLA_CATEGORY_NAME_PARAM", villaCategoryName)
            args.putDouble("DEPOSIT_PARAM", deposit)
            args.putString("CHECK_IN_PARAM", checkIn)
            args.putString("CHECK_OUT_PARAM", checkOut)
            args.putString("VILLA_BRANCH_PARAM", branchName)
            args.putString("VILLA_NAME_PARAM", slug)
            args.putString("MEMBER_NAME_PARAM", memberName)
            args.putString("MEMBER_CONTACT_PARAM", memberContact)
            args.putString("MEMBER_EMAIL_PARAM", memberEmail)
            args.putString("INVENTORY_TNC_PARAM", inventoryTnc)
            args.putString("INVENTORY_DESCRIPTION_PARAM", inventoryDescription)
            args.putString("INVENTORY_PDF_PARAM", inventoryPdf)
            args.putBoolean("DEPOSIT_ENABLE_PARAM", depositEnable)
            args.putString("IMAGES_PARAM", images)
            bookingDetailsFragment.arguments = args

            val transaction = fragment.requireActivity().supportFragmentManager.beginTransaction()
            // The first two animations play when moving forward to the details screen, and the
            // last two when the back stack pops back to this fragment.
            transaction.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            transaction.replace(R.id.fl_villa_access, bookingDetailsFragment)
            // Adding to the back stack lets Back return from the booking details to this
            // verification screen.
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    /**
     * Releases the camera before the lookup: unbindAll runs only if cameraProvider is set, and any
     * exception from it is printed and ignored. For example, ID A123 with villaId 45 gives
     * /villa_access/get_today_pending_villa_booking_by_clubhouse_id/A123/45.
     */
    fun validateClubhouseId(clubhouseId: String) {
        val fragment = this
        fragment.run {
            if (this::cameraProvider.isInitialized) {
                try {
                    cameraProvider.unbindAll()
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }

                // The executor is shut down only in this branch; when no provider is set, it keeps
                // running until onDestroy.
                cameraExecutor.shutdown()
            }

            // Guests are validated with their own token instead of the member's access token
            var authToken = SharedPrefManager.getInstance(requireContext()).accessToken
            var guest = false
            if ((activity as VillaAccessActivity).module.equals("guest")) {
                authToken = (activity as VillaAccessActivity).guestAccessToken
                guest = true
            }

            ApiClient(activity).get(
                authToken,
                "/villa_access/get_today_pending_villa_booking_by_clubhouse_id/${clubhouseId}/${(activity as VillaAccessActivity).villaId}",
                true,
                false,
                true,
                ClubhouseIdHandler(
                    fragment
                )
            )
        }
    }

    /**
     * Releases the camera the same way as validateClubhouseId. It then sends a PUT to
     * validate_gym_access with a parameter map, rather than putting the ID in the path.
     */
    fun validateGymClubhouseId(clubhouseId: String) {
        val fragment = this
        fragment.run {
            if (this::cameraProvider.isInitialized) {
                try {
                    cameraProvider.unbindAll()
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }

                cameraExecutor.shutdown()
            }

            val params = HashMap<String, Any>()

            // For example, ID A123, villaId 45 and gymQuantity 2 send access_by_id CLUBHOUSE, id
            // A123, booking_id 45 and redeem_count 2; booking_id takes the host's villaId.
            params["access_by_id"] = "CLUBHOUSE"
            params["id"] = clubhouseId
            params["booking_id"] = (activity as VillaAccessActivity).villaId
            params["redeem_count"] = (activity as VillaAccessActivity).gymQuantity

            // Guests are validated with their own token instead of the member's access token
            var authToken = SharedPrefManager.getInstance(requireContext()).accessToken
            var guest = false
            if ((activity as VillaAccessActivity).module.equals("guest")) {
                authToken = (activity as VillaAccessActivity).guestAccessToken
                guest = true
            }

            ApiClient(activity).put(
                authToken,
                "/villa_access/validate_gym_access",
                true,
                params,
                false,
                true,
                GymClubhouseIdHandler(
                    fragment
                )
            )
        }
    }
}
