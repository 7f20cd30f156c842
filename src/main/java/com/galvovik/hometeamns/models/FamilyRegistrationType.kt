/*
 * Pairs an Android View with an Int id and a Double price.
 */
package com.galvovik.hometeamns.models

import android.view.View

data class FamilyRegistrationType(val view: View,
                                  val id: Int,
                                  val price: Double
)
