/*
 * Dismisses the dialog held in a shared reference, read at call time so it may be set after this
 * action is built, then continues by kind. Kind 0 opens the change-key dialog for a P256 key kept
 * in hardware. Any other kind clears the third part of the settings page's pending invite and
 * cancels the invite in the core, if a core exists.
 */
package app.ui

import android.app.AlertDialog
import kotlin.jvm.internal.Ref
import local.bwb.core.KeyAlgView
import local.bwb.core.KeyStoreView

class DialogDismissAction(
    private val dialog: Ref.ObjectRef<AlertDialog?>,
    private val owner: SettingsPage,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                dialog.element?.dismiss()
                owner.showChangeKeyDialog(
                    "Keep this phone's key in its secure hardware?",
                    KeyAlgView.P256,
                    KeyStoreView.HARDWARE,
                    null
                )
            }
            else -> {
                dialog.element?.dismiss()
                val holder = owner.pendingInvite
                // A null holder stays null; otherwise only its third element is cleared.
                owner.pendingInvite = holder?.copy(third = null)
                AppState.core?.cancelInvite()
            }
        }
    }
}
