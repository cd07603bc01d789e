/*
 * A value object for a click of a numbered mouse button; equality, hash and text all come from
 * that number alone.
 */
package app.ui;

public final class ClickEvent implements InputEvent {
    public final int button;

    public ClickEvent(int i) {
        this.button = i;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ClickEvent)) {
            return false;
        }
        return this.button == ((ClickEvent) other).button;
    }

    @Override
    public final int hashCode() {
        // The hash is the button number itself, so button 3 hashes to 3.
        return Integer.hashCode(this.button);
    }

    public final String toString() {
        return "Click(button=" + this.button + ')';
    }
}
