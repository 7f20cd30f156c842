package app.base

import app.ui.MainActivity
import com.galvovik.hometeamns.GlobalApp

/**
 * Base of screens that send the signed-in user's id (VerifyEmailOTPActivity sends it as user_id
 * with a member's mobile OTP).
 */
open class BaseActivity : MainActivity() {
    val userId: String
        get() = GlobalApp.userId
}
