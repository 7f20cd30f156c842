/*
 * Groups a Handler, a Runnable and a Fragment that may be null into one value.
 */
package com.galvovik.hometeamns.models

import android.os.Handler
import androidx.fragment.app.Fragment

data class VillaRunnable(
    val fragment: Fragment?,
    val handler: Handler,
    val runnable: Runnable
)
