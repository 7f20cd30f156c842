package app.ui

import android.app.Activity

/** Leaves the current screen (its Cancel and Back buttons). */
class AppExitHelper(private val activity: Activity) {
    fun exit() {
        activity.finish()
    }
}
