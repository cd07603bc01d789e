/*
 * Runs an action when a dialog is dismissed.
 */
package app.ui

import android.content.DialogInterface

class DismissListener(private val action: () -> Unit) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) = action()
}
