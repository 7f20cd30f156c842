package com.galvovik.hometeamns.view.reschedule

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import app.ui.MainActivity
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.view.facilities.MyBookingActivity

/**
 * Shown once a reschedule payment has completed. It starts in a fresh task, so both its button and
 * Back lead to the booking list instead of into the finished flow.
 */
class RescheduleSuccessActivity : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reschedule_success)

        findViewById<Button>(R.id.btn_reschedule_success_done).setOnClickListener {
            openMyBookings()
        }
    }

    override fun onBackPressed() {
        openMyBookings()
    }

    private fun openMyBookings() {
        val intent = Intent(this, MyBookingActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }
}
