/*
 * Holds a fixed scale plus the last position, total travel and a moved flag, which callers update
 * as the pointer moves.
 */
package app.ui;

public final class PointerState {
    public final float scale;
    public float lastX;
    public float lastY;
    public float travel;
    public boolean moved;

    public PointerState(final float scale) {
        this.scale = scale;
    }
}
