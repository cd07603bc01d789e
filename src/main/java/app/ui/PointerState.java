/*
 * Holds a fixed scale plus the last position, total travel and a moved flag, which callers update
 * as the pointer moves.
 */
package app.ui;

public final class PointerState {
    public final float step;
    public float downY;
    public float lastY;
    public float offset;
    public boolean moved;

    public PointerState(final float scale) {
        this.step = scale;
    }
}
