/*
 * A press or release of button 1 delivered as a UiEvent, with equality, hash and text based only
 * on down.
 */
package app.ui;

public final class ButtonPressEvent implements UiEvent {
    public final boolean down;

    public ButtonPressEvent(boolean z) {
        this.down = z;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ButtonPressEvent)) {
            return false;
        }
        ButtonPressEvent buttonPressEvent = (ButtonPressEvent) other;
        return this.down == buttonPressEvent.down;
    }

    @Override
    public final int hashCode() {
        // 31 * 1 + Boolean.hashCode(down), so true hashes to 1262 and false to 1268.
        return Boolean.hashCode(this.down) + (Integer.hashCode(1) * 31);
    }

    public final String toString() {
        return "Button(button=1, down=" + this.down + ')';
    }
}
