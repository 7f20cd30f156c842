package com.galvovik.hometeamns.view.profile

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.MainActivity
import app.util.logScreenView
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.HomeActivity
import com.galvovik.hometeamns.view.profile.family.FamilyMembershipActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

/**
 * "My account" screen opened from the home drawer and returned to from the family-membership flow.
 * Each row opens one of the account screens.
 */
class ProfileActivity : MainActivity() {

    lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        firebaseAnalytics = Firebase.analytics

        findViewById<RelativeLayout>(R.id.rlt_profile_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.txt_profile_digital_card).setOnClickListener {
            startActivity(Intent(this, DMCardActivity::class.java))
        }
        findViewById<TextView>(R.id.txt_profile_family_membership).setOnClickListener {
            startActivity(Intent(this, FamilyMembershipActivity::class.java))
        }
        findViewById<TextView>(R.id.txt_profile_transaction_history).setOnClickListener {
            startActivity(Intent(this, TransactionHistoryActivity::class.java))
        }
    }

    /**
     * The family flow restarts this screen on a cleared task, so back goes to the home screen
     * instead of closing the app.
     */
    override fun onBackPressed() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    override fun onResume() {
        super.onResume()
        logScreenView(firebaseAnalytics, "my_account")
    }
}
