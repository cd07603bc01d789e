/*
 * Takes a GrantView and sends the sink a copy of the AccessView with one grant replaced, chosen by
 * kind: 0 control, 1 view, any other value files.
 */
package app.ui

import local.bwb.core.AccessView
import local.bwb.core.GrantView

class AccessUpdater(
    private val sink: CallbackDispatcher,
    private val access: AccessView,
    private val kind: Int
) : (GrantView) -> Unit {
    override fun invoke(grant: GrantView) {
        when (kind) {
            0 -> sink(access.copy(control = grant))
            1 -> sink(access.copy(view = grant))
            else -> sink(access.copy(files = grant))
        }
    }
}
