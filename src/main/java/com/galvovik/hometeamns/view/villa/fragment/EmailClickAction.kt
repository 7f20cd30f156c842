/*
 * Opens the verification screen for the guest's email address, and does nothing unless the email
 * CustomTextField reports itself valid. For a valid entry it hides any open soft keyboard, sets
 * the form fragment's verifyType to "email", and adds a VillaGuestVerifyOTPFragment into fl_villa
 * with slide animations, passing it the entered text. The transaction goes on the back stack, so
 * pressing back removes the verification screen and shows the form again.
 */
package com.galvovik.hometeamns.view.villa.fragment

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.ui.villa.VillaFillInformationFragment
import com.galvovik.hometeamns.R
import com.galvovik.hometeamns.utility.CustomTextField

class EmailClickAction(
    private val fragment: VillaFillInformationFragment,
    private val view: View
) : () -> Unit {

    override operator fun invoke() {

        if (view.findViewById<CustomTextField>(R.id.ed_fill_information_email).valid) {

            // Hide the soft keyboard before opening the verification screen
            val currentFocus = fragment.requireActivity().currentFocus
            // With no focused view there is no window token to pass, so the keyboard step is
            // skipped.
            currentFocus?.let { v ->
                fragment
                    .requireActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE)
                    ?.let { it as? InputMethodManager }
                    ?.hideSoftInputFromWindow(v.windowToken, 0)
            }

            fragment.verifyType = "email"

            val fragmentManager = fragment.requireActivity().supportFragmentManager

            val transaction = fragmentManager.beginTransaction()

            transaction.setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right)

            transaction.add(
                R.id.fl_villa,
                VillaGuestVerifyOTPFragment.newInstance(
                    "email",
                    view.findViewById<CustomTextField>(R.id.ed_fill_information_email).edText?.text.toString()
                )
            )

            transaction.addToBackStack(null)

            transaction.commit()
        }
    }
}
