/*
 * Turns pinch gestures into zoom and pan changes on the screen view's transform, keeping the
 * content under the fingers in place. The detector calls onScaleBegin first and then onScale
 * repeatedly. Both record the focus point, so every onScale can pan by how far the fingers moved
 * since the last event. Changes apply only while the view reports pinching and its gesture mode is
 * PINCH.
 */
package app.ui

import android.view.ScaleGestureDetector

class ZoomGestureListener(private val view: ScreenView) :
    ScaleGestureDetector.SimpleOnScaleGestureListener() {

    var lastFocusX = 0f

    var lastFocusY = 0f

    /**
     * Returning true lets the detector go on to deliver onScale events.
     */
    override fun onScaleBegin(detector: ScaleGestureDetector) = true.also {
        lastFocusX = detector.focusX
        lastFocusY = detector.focusY
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        with(view) {
            if (pinching && gestureState.state == GestureMode.PINCH) {
                val prev = transform
                val factor = detector.scaleFactor
                val oldScale = prev.scale
                // Scale is clamped to 1..6, so scaleFactor is the step actually applied; at scale
                // 5.5 with factor 1.2, newScale is 6 and the step is about 1.09.
                val newScale = (oldScale * factor).coerceIn(1f, 6f)
                val scaleFactor = newScale / oldScale
                // This keeps the focus fixed: with prev.x 0, focus 100 and a step of 2, x becomes
                // 100 - 100*2 = -100.
                val x = detector.focusX - (detector.focusX - prev.x) * scaleFactor
                val y = detector.focusY - (detector.focusY - prev.y) * scaleFactor
                val adjusted = adjustTransform(contentRect, ZoomEvent(newScale, x, y), width, height)
                // The focus drift is added to the adjusted result and passed through
                // adjustTransform again, so panning stays within the same limits.
                transform = adjustTransform(
                    contentRect,
                    ZoomEvent(
                        adjusted.scale,
                        adjusted.x + detector.focusX - lastFocusX,
                        adjusted.y + detector.focusY - lastFocusY
                    ),
                    width,
                    height
                )
                applyTransform()
            }
            // The focus is stored even when no change was applied, so the next pinch step does not
            // jump.
            lastFocusX = detector.focusX
            lastFocusY = detector.focusY
        }
        return true
    }
}
