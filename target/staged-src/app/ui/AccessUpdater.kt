/*
 * Takes a GrantView and sends the sink a copy of the AccessView with one grant replaced, chosen by
 * kind: 0 shizuku, 1 termux, any other value accessibility.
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
            0 -> sink(access.copy(shizuku = grant))
            1 -> sink(access.copy(termux = grant))
            else -> sink(access.copy(accessibility = grant))
        }
    }
}
