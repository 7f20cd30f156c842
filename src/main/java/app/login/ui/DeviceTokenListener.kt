package app.login.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.galvovik.hometeamns.utility.showShortToast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.galvovik.hometeamns.view.login.LoginActivity

class DeviceTokenListener(val activity: LoginActivity) : OnCompleteListener<String> {
    // Stores the device token, then goes on with the login
    override fun onComplete(task: Task<String>) {
        // When task.isSuccessful is false, only the toast is shown; fcmToken stays unchanged and
        // postLoginByPhone is never called.
        if (!task.isSuccessful) {
            activity.showShortToast("Unable to login")
            return
        }
        activity.fcmToken = task.result.toString()

        if("PROD" == "UAT") {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("DEVICE_TOKEN", activity.fcmToken)
            clipboard.setPrimaryClip(clip)
        }

        // Runs after fcmToken is assigned above, so this call sees the new token.
        activity.postLoginByPhone(activity)
    }
}
