/*
 * Mutable holder pairing one View with a mutable list of Views; data-class equality compares both.
 */
package com.galvovik.hometeamns.models

import android.view.View

data class RegistrationTabItem(var view: View, var array: MutableList<View>)
