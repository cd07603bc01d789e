/*
 * Turns a stream of touch actions, each carrying one coordinate per pointer, into lists of UI
 * events: press points, clicks, a held button for drags, and scroll steps. Fields set on action 0
 * and updated by later calls carry the gesture, so calls must arrive in gesture order starting
 * with action 0; the result is an empty list whenever nothing is produced.
 */
package app.ui;

import java.util.Arrays;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/**
 * Translates touch events into input events as an accumulating state machine
 * with no Android dependencies.
 */
public final class TouchGestureTracker {
    public final float touchSlop;
    public long downTime;
    public float downX;
    public float downY;
    public boolean longPressed;
    public int pointerCount;
    public boolean pendingRelease;
    public boolean scrolling;
    public boolean ignoreNextMove;
    public float lastX;
    public float lastY;
    /**
     * Leftover fractional scroll amounts between two-finger moves, zeroed at the start of each
     * gesture.
     */
    public final float[] residual = new float[2];

    public TouchGestureTracker(float touchSlop) {
        this.touchSlop = touchSlop;
    }

    public final List<UiEvent> dispatch(int action, long eventTime, float[] x, float[] y) {
        float primaryX = ArraysKt.first(x);
        float primaryY = ArraysKt.first(y);
        List<UiEvent> none = CollectionsKt.emptyList();
        switch (action) {
            case 0: {
                this.downTime = eventTime;
                this.pointerCount = 1;
                this.scrolling = false;
                this.pendingRelease = false;
                this.ignoreNextMove = false;
                Arrays.fill(this.residual, 0, this.residual.length, 0.0f);
                this.downX = primaryX;
                this.downY = primaryY;
                this.lastX = primaryX;
                this.lastY = primaryY;
                return CollectionsKt.<UiEvent>listOf(new Point3(primaryX, primaryY));
            }
            case 1: {
                // A release after a drag only ends the held button. Otherwise only a one-finger
                // touch that never scrolled can click: under 200 ms gives ClickEvent2(1), 200 to
                // 499 ms gives nothing, and 500 ms or more gives ClickEvent2(3), so a 650 ms still
                // press yields ClickEvent2(3).
                long duration = eventTime - this.downTime;
                if (this.pendingRelease) {
                    this.pendingRelease = false;
                    return CollectionsKt.<UiEvent>listOf(new ButtonPressEvent(false));
                }
                if (this.pointerCount == 1 && !this.scrolling) {
                    if (duration >= 200) return duration >= 500 ? 
                            CollectionsKt.<UiEvent>listOf(new ClickEvent2(3)) : none;
                } else {
                    return none;
                }
                return CollectionsKt.<UiEvent>listOf(new ClickEvent2(1));
            }
            case 2: {
                int pointers = x.length;
                // After a pointer is added or lifted, the next move only re-bases lastX and lastY,
                // so the jump in the first pointer's position is not turned into scroll.
                if (this.ignoreNextMove) {
                    this.lastX = primaryX;
                    this.lastY = primaryY;
                    this.ignoreNextMove = false;
                    return none;
                }
                if (this.pointerCount == 1) {
                    // Movement within touchSlop of the start point is ignored until scrolling
                    // begins; with slop 10, a move 6 px right and 8 px down (distance 10) still
                    // yields nothing.
                    if (!this.scrolling && (float) Math.hypot(primaryX - this.downX, primaryY - this.downY) 
                            <= this.touchSlop) {
                        return none;
                    }
                    // A move after the press has lasted 500 ms becomes a drag: a button press plus
                    // the point, with pendingRelease set so the later release sends
                    // ButtonPressEvent(false).
                    if (!this.scrolling && (this.longPressed ||
                            eventTime - this.downTime >= 500)) {
                        this.scrolling = true;
                        this.pendingRelease = true;
                        return CollectionsKt.listOf(new UiEvent[]{
                                new ButtonPressEvent(true), new Point3(primaryX, 
                                primaryY)});
                    }
                    this.scrolling = true;
                    return CollectionsKt.<UiEvent>listOf(new Point3(primaryX, primaryY));
                }
                if (pointers == 2) {
                    // Two-finger movement accumulates into whole scroll steps; the fraction is kept.
                    float[] acc = this.residual;
                    // Example: x goes from 100 to 99.3, so acc[0] gains 2.8 because x is negated
                    // and y is not; the int cast truncates toward zero, emitting 2 steps and
                    // keeping 0.8.
                    acc[0] = acc[0] - ((primaryX - this.lastX) * 4);
                    float[] acc2 = this.residual;
                    acc2[1] = (primaryY - this.lastY) * 4 + acc2[1];
                    this.lastX = primaryX;
                    this.lastY = primaryY;
                    int steps_x = (int) this.residual[0];
                    int steps_y = (int) this.residual[1];
                    this.residual[0] = this.residual[0] - steps_x;
                    this.residual[1] = this.residual[1] - steps_y;
                    return (steps_x != 0 || steps_y != 0) ? 
                            CollectionsKt.<UiEvent>listOf(new Scroll(steps_x, steps_y)) : none;
                }
                return none;
            }
            case 3: {
                this.pointerCount = 0;
                if (!this.pendingRelease) return none;
                this.pendingRelease = false;
                return CollectionsKt.<UiEvent>listOf(new ButtonPressEvent(false));
            }
            case 5: {
                // Pointer count only grows during a gesture, so lifting one of two fingers never
                // makes the rest count as a one-finger touch again.
                this.pointerCount = Math.max(this.pointerCount, x.length);
                this.ignoreNextMove = true;
                return none;
            }
            case 6: {
                this.ignoreNextMove = true;
                return none;
            }
            default: {
                return none;
            }
        }
    }

}
