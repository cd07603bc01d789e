/*
 * Value object for a mouse click that carries only the button number. Two clicks are equal exactly
 * when their button numbers match, and the hash and the text form both use that same number.
 */
package app.ui;

/** A mouse click. */
public final class ClickEvent2 implements UiEvent {
    public final int button;


    public ClickEvent2(int i) {
        this.button = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ClickEvent2) {
                ClickEvent2 clickEvent2 = (ClickEvent2) obj;
                if (this.button == clickEvent2.button) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.button);
    }

    @Override
    public final String toString() {
        return "Click(button=" + this.button + ')';
    }
}
