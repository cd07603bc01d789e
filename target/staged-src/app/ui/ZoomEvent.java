/*
 * A value object for a pinch zoom, made of a scale factor and a focus point. Unlike the other
 * event classes, it implements no event interface.
 */
package app.ui;

public final class ZoomEvent {
    public final float scale;
    public final float x;
    public final float y;

    public ZoomEvent(final float scale, final float x, final float y) {
        this.scale = scale;
        this.x = x;
        this.y = y;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ZoomEvent)) {
            return false;
        }
        final ZoomEvent zoomEvent = (ZoomEvent) other;
        // Float.compare counts NaN as equal to NaN and tells 0.0 from -0.0, unlike ==, which keeps
        // equals consistent with the Float.hashCode values used below.
        return Float.compare(scale, zoomEvent.scale) == 0
                && Float.compare(x, zoomEvent.x) == 0
                && Float.compare(y, zoomEvent.y) == 0;
    }

    @Override
    public final int hashCode() {
        // Folds the fields as (scale * 31 + x) * 31 + y, the same scheme as the other events
        // extended to three fields.
        return Float.hashCode(y) + (Float.hashCode(x) + Float.hashCode(scale) * 31) * 31;
    }

    public final String toString() {
        return "Zoom(scale=" + scale + ", x=" + x + ", y=" + y + ')';
    }
}
