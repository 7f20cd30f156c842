package app.registration.ui

import app.network.ApiClient
import app.storage.SharedPrefManager
import com.galvovik.hometeamns.view.registration.fragment.ConnectedDeviceResponseCallback
import com.galvovik.hometeamns.view.registration.fragment.PaymentFragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * The payment step's form of ConnectedDeviceTokenListener2: once the device token is known, the new
 * member's tokens are saved (signed in) and the device is registered for notifications; then the
 * confirmation page opens.
 */
class ConnectedDeviceTokenListener(
    private val fragment: PaymentFragment,
    private val accessToken: String,
    private val refreshToken: String,
    private val email: String,
) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (!task.isSuccessful) return
        val token = task.result!!
        val prefs = SharedPrefManager.getInstance(fragment.requireContext())
        prefs.saveTokens(accessToken, refreshToken)
        prefs.clearUser()
        prefs.clearToken()
        prefs.saveToken(token)
        ApiClient(fragment.activity).post(accessToken, "/notification/new_connected_device", true,
            hashMapOf("token" to token), true, false, ConnectedDeviceResponseCallback(fragment, email))
    }
}
