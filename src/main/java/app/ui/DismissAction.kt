/*
 * Buttons of the plan-note sheet: OK only closes it; Get bwb Personal closes it and opens pricing.
 */
package app.ui

import local.bwb.MainActivity

class DismissAction(private val sheet: BottomSheet) : () -> Unit {
    override fun invoke() = sheet.dismiss()
}

class GetPersonalAction(private val sheet: BottomSheet, private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        sheet.dismiss()
        MainActivityAction(activity, 2)()
    }
}
