/*
 * Handles the buttons of the ID dialogs that VillaBookingDialogClick builds, choosing the action
 * by the code it was given. Codes 0 and 2 read the typed ID from the still-open dialog. Code 0
 * posts a gym access validation and code 2 fetches today's pending villa booking. Both hand the
 * dialog to GymIdHandler or VillaIdHandler. Codes 1 and 3 dismiss the dialog and restart the
 * camera. Requests use the guest token for the guest module and the stored access token otherwise.
 */
package app.villa.access2

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.network.ApiClient
import app.storage.SharedPrefManager
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.CustomTextField
import com.galvovik.hometeamns.view.villa.access.VillaAccessActivity
import com.galvovik.hometeamns.view.villa.access.fragment.GymIdHandler
import com.galvovik.hometeamns.view.villa.access.fragment.VillaIdHandler
import java.util.concurrent.Executors

/**
 * Codes are 0 to 3. Any other value makes the click do nothing.
 */
class VillaDialogClickListener(
    private val i: Int,
    private val parent: VillaBookingDialogClick,
    private val dialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (i) {
            0 -> {
                val fragment = parent.fragment
                // The text is read when the button is pressed, so whatever the field holds at that
                // moment is sent.
                val cusId = dialog.findViewById<CustomTextField>(R.id.ed_confirm3_editText)!!.edText?.text
                val cusIDValue = cusId.toString()
                val apiClient = ApiClient(fragment.activity)
                val villaActivity = fragment.activity as VillaAccessActivity
                val httpBodyParams = HashMap<String, Any?>().apply {
                    put("access_by_id", "GYM")
                    put("id", cusIDValue)
                    // booking_id is filled from villaId.
                    put("booking_id", villaActivity.villaId)
                    put("redeem_count", villaActivity.gymQuantity)
                }
                val context = fragment.requireContext()
                val accessToken = SharedPrefManager.getInstance(context).getAccessToken()
                // Only an exact match with "guest" selects the guest token.
                val isGuestUsers = villaActivity.module == "guest"
                // Guests authenticate with their own access token
                val token = if (isGuestUsers) villaActivity.guestAccessToken else accessToken
                // The dialog stays open here; GymIdHandler receives it to handle the result.
                apiClient.post(
                    token,
                    "/villa_access/validate_gym_access",
                    true,
                    httpBodyParams,
                    false,
                    true,
                    GymIdHandler(fragment, dialog)
                )
            }
            // The dialog is dismissed before the camera restarts. A new executor replaces the one
            // shut down when the dialog opened. If camera access was denied, neither step runs and
            // the fragment keeps the shut executor.
            1 -> {
                dialog.dismiss()
                val fragment = parent.fragment
                val villaActivity = fragment.activity as VillaAccessActivity
                if (!villaActivity.cameraDenied) {
                    fragment.cameraExecutor = Executors.newSingleThreadExecutor()
                    villaActivity.askPermissionAndStartCamera(fragment)
                }
            }
            2 -> {
                val fragment = parent.fragment
                val cusId = dialog.findViewById<CustomTextField>(R.id.ed_confirm2_editText)!!.edText?.text
                val cusIDValue = cusId.toString()
                val apiClient = ApiClient(fragment.activity)
                val villaActivity = fragment.activity as VillaAccessActivity
                // The typed ID and villaId become path segments. For example, ID A12 and villaId 7
                // end in /A12/7.
                val endPoint =
                    "/villa_access/get_today_pending_villa_booking_by_villa_id/$cusIDValue/${villaActivity.villaId}"
                val context = fragment.requireContext()
                val accessToken = SharedPrefManager.getInstance(context).getAccessToken()
                val isGuestUsers = villaActivity.module == "guest"
                // Guests authenticate with their own access token
                val token = if (isGuestUsers) villaActivity.guestAccessToken else accessToken
                // VillaIdHandler receives the open dialog to handle the result.
                apiClient.get(
                    token,
                    endPoint,
                    true,
                    false,
                    true,
                    VillaIdHandler(fragment, dialog)
                )
            }
            // Same steps as code 1, for the villa ID dialog.
            3 -> {
                dialog.dismiss()
                val fragment = parent.fragment
                val villaActivity = fragment.activity as VillaAccessActivity
                if (!villaActivity.cameraDenied) {
                    fragment.cameraExecutor = Executors.newSingleThreadExecutor()
                    villaActivity.askPermissionAndStartCamera(fragment)
                }
            }
        }
    }
}
