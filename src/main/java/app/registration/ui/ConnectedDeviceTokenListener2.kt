/*
 * When a string-producing task succeeds, stores userId and deviceId, replaces the stored token
 * with the task's result and posts that token to the connected-device endpoint. A failed task
 * changes nothing.
 */
package app.registration.ui

import app.network.ApiClient
import app.storage.SharedPrefManager
import com.galvovik.hometeamns.view.registration.fragment.PostConnectedDeviceCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.galvovik.hometeamns.view.registration.fragment.ConfirmPaymentFragment
import kotlin.jvm.internal.Ref

class ConnectedDeviceTokenListener2(
    private val fragment: ConfirmPaymentFragment,
    private val userId: String,
    private val deviceId: String,
    private val callbackRef: Ref.ObjectRef<String>,
) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (!task.isSuccessful) {
            return
        }

        // Token produced by the completed task
        val token = task.result!!
        SharedPrefManager.getInstance(fragment.requireContext()).saveTokens(userId.toString(),
            deviceId.toString())
        SharedPrefManager.getInstance(fragment.requireContext()).clearUser()
        // clearToken runs before saveToken so the reset cannot wipe the freshly saved token.
        SharedPrefManager.getInstance(fragment.requireContext()).clearToken()
        SharedPrefManager.getInstance(fragment.requireContext()).saveToken(token)
        val apiClient = ApiClient(fragment.activity)
        val jsonObjectConnected: HashMap<String, Any> = HashMap<String, Any>()
        jsonObjectConnected["token"] = token
        // callbackRef.element is read now, at completion time, so the callback gets whatever value
        // was set into the ref before the task finished.
        apiClient.post(
            userId,
            "/notification/new_connected_device",
            true,
            jsonObjectConnected,
            true,
            false,
            PostConnectedDeviceCallback(fragment, callbackRef.element))
    }
}
