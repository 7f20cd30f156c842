/*
 * Runs when a String task finishes, and failures are dropped silently. On success it stores the
 * user/device pair, clears the stored token and session, and saves the returned token. It then
 * posts that token to /notification/new_connected_device for userId, and ConnectedDeviceCallback
 * handles the reply.
 */
package app.registration.ui

import app.common.ViewUtils
import app.network.ApiClient
import app.storage.SharedPrefManager
import app.util.postRequest
import com.galvovik.hometeamns.view.registration.fragment.ConnectedDeviceCallback
import com.galvovik.hometeamns.view.registration.fragment.VerifyOtpCallback
import kotlin.jvm.internal.Ref

class VerifyOtpCompleteListener<TResult: Any?>(
        private val owner: VerifyOtpCallback,
        private val userId: String,
        private val deviceId: String,
        private val resultHolder: Ref.ObjectRef<String>
    ) : com.google.android.gms.tasks.OnCompleteListener<String> {
        override fun onComplete(task: com.google.android.gms.tasks.Task<String>) {
            if (!task.isSuccessful) {
                return
            }
            val token = task.result.toString()
            SharedPrefManager.getInstance(owner.fragment.requireContext()).saveUserDevice(userId, deviceId)
            SharedPrefManager.getInstance(owner.fragment.requireContext()).clearToken()
            SharedPrefManager.getInstance(owner.fragment.requireContext()).clearSession()
            // saveToken comes after the clear calls, so the new token is written once they have
            // run.
            SharedPrefManager.getInstance(owner.fragment.requireContext()).saveToken(token)

            // resultHolder.element is read when this request is built, so later changes to the
            // holder do not reach ConnectedDeviceCallback.
            ApiClient(owner.fragment.activity)
               .postRequest(
                   userId,
                   "/notification/new_connected_device",
                   true,
                   ViewUtils.paramsOf("token", token),
                   requireParameter = true,
                   listener = ConnectedDeviceCallback(
                       owner.fragment,
                       resultHolder.element
                   )
               )
        }
    }
