/*
 * Runs as a task for a RemoteView. Mode 0 only redraws the cursor view. Other modes act only while
 * keepFit is set, a caret is known and the view is accepted: they refit the content, or they pan
 * it so the caret stays inside a 48 dp margin.
 */
package app.ui

/** Mode 0 redraws the cursor; any other mode keeps the caret of the viewed image on screen. */
class ViewportTask(private val owner: RemoteView, private val mode: Int) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> owner.cursorView.invalidate()
            else -> {
                val c = owner
                val sel = if (c.keepFit) AppState.caret else null
                if (sel != null) {
                    val v = c.viewing?.takeIf { it.accepted }
                    if (v != null) {
                        // Until the view is auto-scaled it is fitted to the content; after that
                        // the current zoom is kept and the view is only panned.
                        if (!c.autoScaled) {
                            c.transform = c.computeFitTransform(c.contentRect, v)
                            c.applyTransform()
                        } else {
                            // Works in the box as it is currently scaled, so the caret's point and
                            // height come out in view pixels.
                            val cb = scaledBox(c.contentRect, c.transform)
                            val p = viewToBoxPoint(cb, sel.x.toFloat(), sel.y.toFloat(), v)
                            if (p != null) {
                                val (cx, cy) = p
                                val caretH = sel.h.toFloat() * cb.height / v.h
                                val margin = UiHelpers.dpToPx(c.context, 48).toFloat()
                                // Pans just far enough to bring the caret inside the margin, so cx
                                // = 10 with a 48-pixel margin pans by 38; the bottom check uses
                                // the caret's full height.
                                val dx = when {
                                    cx < margin -> margin - cx
                                    cx > c.width - margin -> c.width - margin - cx
                                    else -> 0f
                                }
                                val dy = when {
                                    cy < margin -> margin - cy
                                    cy + caretH > c.height - margin -> c.height - margin - cy - caretH
                                    else -> 0f
                                }
                                if (dx != 0f || dy != 0f) {
                                    // adjustTransform can limit the pan near the content's edges,
                                    // so the caret may stop short of the margin there.
                                    c.transform = adjustTransform(
                                        c.contentRect,
                                        ZoomEvent(c.transform.scale, c.transform.x + dx, c.transform.y + dy),
                                        c.width, c.height
                                    )
                                    c.applyTransform()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
