package com.galvovik.hometeamns.view.villa.access

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.villa.access.HomeNavigationListener
import com.galvovik.hometeamns.R

/**
 * Confirmation shown after the guest list has been saved and the invitations sent. Its button
 * returns to the guest home for guests ("isGuest" extra) and to the member home otherwise.
 */
class InvitationSentActivity : AppCompatActivity() {
    @JvmField
    var isGuest = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invitation_sent)

        // The extra is only put for guest sessions, so its absence means a member.
        isGuest = intent.getBooleanExtra("isGuest", false)

        findViewById<Button>(R.id.btn_back_to_home).setOnClickListener(HomeNavigationListener(this))
    }
}
