/*
 * Wraps fill as a function object that binds sheet, viewers, layout and devices, so each
 * StatusView it receives is passed to fill along with them.
 */
package app.ui

import android.widget.LinearLayout
import kotlin.jvm.internal.Ref
import local.bwb.core.StatusView

class FillAdapter(
    private val sheet: BottomSheet,
    private val viewers: Ref.ObjectRef<*>,
    private val layout: LinearLayout,
    private val devices: DevicesScreen
) : (StatusView) -> Unit {

    override fun invoke(value: StatusView) =
        fill(sheet, viewers, layout, devices, value)
}
