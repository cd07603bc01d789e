/*
 * A value object for a press or release of button 1 and one kind of InputEvent: equality looks
 * only at down, and the button number is fixed at 1 in both the hash and the text.
 */
package app.ui;

public final class ButtonEvent implements InputEvent {
    public final boolean down;

    public ButtonEvent(boolean down) {
        this.down = down;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ButtonEvent)) {
            return false;
        }
        ButtonEvent buttonEvent = (ButtonEvent) other;
        return this.down == buttonEvent.down;
    }

    @Override
    public final int hashCode() {
        // Hashes as 31 * 1 + Boolean.hashCode(down), so true gives 31 + 1231 = 1262 and false
        // gives 31 + 1237 = 1268.
        return Boolean.hashCode(this.down) + (Integer.hashCode(1) * 31);
    }

    public final String toString() {
        return "Button(button=1, down=" + this.down + ')';
    }
}
