/*
 * A value object for a scroll by horizontal and vertical amounts; two scrolls are equal only when
 * both match.
 */
package app.ui;

public final class ScrollEvent implements InputEvent {
    public final int dx;
    public final int dy;

    public ScrollEvent(int i, int i2) {
        this.dx = i;
        this.dy = i2;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScrollEvent)) {
            return false;
        }
        ScrollEvent scrollEvent = (ScrollEvent) other;
        return this.dx == scrollEvent.dx && this.dy == scrollEvent.dy;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 * dx + dy, so (1, -3) gives 28, the same as (0, 28).
        return Integer.hashCode(this.dy) + (Integer.hashCode(this.dx) * 31);
    }

    public final String toString() {
        return "Scroll(dx=" + this.dx + ", dy=" + this.dy + ')';
    }
}
