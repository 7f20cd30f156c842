package app.login.ui

import a.e.a.c.l.d
import a.e.a.c.l.h
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.galvovik.hometeamns.utility.showShortToast
import com.galvovik.hometeamns.view.login.LoginActivity

class DeviceTokenListener(val activity: LoginActivity) : d<String> {
    // Stores the device token, then goes on with the login
    override fun a(task: h<String>) {
        // When task.m() is false, only the toast is shown; fcmToken stays unchanged and
        // postLoginByPhone is never called.
        if (!task.m()) {
            activity.showShortToast("Unable to login")
            return
        }
        activity.fcmToken = task.i().toString()

        if("PROD" == "UAT") {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("DEVICE_TOKEN", activity.fcmToken)
            clipboard.setPrimaryClip(clip)
        }

        // Runs after fcmToken is assigned above, so this call sees the new token.
        activity.postLoginByPhone()
    }
}
