/*
 * Per-touch record holding the slop, the start position and time, and the gesture mode, which
 * begins as UNDECIDED.
 */
package app.ui;

public final class TouchState {
   public final float slop;
   public GestureMode state;
   public float startX;
   public float startY;
   public float startTime;

   public TouchState(float slop) {
      this.slop = slop;
      this.state = GestureMode.UNDECIDED;
   }
}
