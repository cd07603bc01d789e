/*
 * Value object for a scroll step with integer dx and dy. Equality needs both values to match, and
 * the hash is 31 * dx + dy. For example, Scroll(1, 0) and Scroll(0, 31) share the hash 31 but are
 * not equal.
 */
package app.ui;

/** A scroll by dx and dy. */
public final class Scroll implements UiEvent {
    public final int dx;
    public final int dy;


    public Scroll(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Scroll)) {
            return false;
        }
        Scroll scroll = (Scroll) obj;
        if (this.dx != scroll.dx) {
            return false;
        }
        return this.dy == scroll.dy;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.dy) + (Integer.hashCode(this.dx) * 31);
    }

    @Override
    public final String toString() {
        return "Scroll(dx=" + this.dx + ", dy=" + this.dy + ')';
    }
}
