/*
 * A value object for a relative pointer move; two moves are equal only when both deltas match.
 */
package app.ui;

public final class MoveEvent implements InputEvent {
    public final int dx;
    public final int dy;

    public MoveEvent(final int dx, final int dy) {
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MoveEvent)) {
            return false;
        }
        final MoveEvent moveEvent = (MoveEvent) other;
        return dx == moveEvent.dx && dy == moveEvent.dy;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 * dx + dy, so (2, 5) gives 67, and (0, 67) has the same hash without
        // being equal.
        return Integer.hashCode(this.dy) + (Integer.hashCode(this.dx) * 31);
    }

    public final String toString() {
        return "Move(dx=" + this.dx + ", dy=" + this.dy + ')';
    }
}
