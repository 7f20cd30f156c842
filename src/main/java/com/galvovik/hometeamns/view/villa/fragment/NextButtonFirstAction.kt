/*
 * When invoked, passes its fragment to VillaFillInformationFragment.updateNextButton and does
 * nothing else.
 */
package com.galvovik.hometeamns.view.villa.fragment

import app.ui.villa.VillaFillInformationFragment

class NextButtonFirstAction(
    private val fragment: VillaFillInformationFragment
) : () -> Unit {

    override operator fun invoke() {

        VillaFillInformationFragment.updateNextButton(fragment)

    }
}
