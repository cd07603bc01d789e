/*
 * Runs one action against a RemoteView, chosen by kind. Kind 0 dispatches the result of the touch
 * recognizer's idle check as mouse input. Kind 1 plays haptic feedback, and any other kind updates
 * the layout with false.
 */
package app.ui;

import android.view.HapticFeedbackConstants;

public final class ViewRunnable implements Runnable {
   public final int kind;
   public final RemoteView target;

   public ViewRunnable(RemoteView target, int kind) {
      super();
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            RemoteView target = this.target;
            // flushIdle may return an empty list, and that list is dispatched all the same.
            target.dispatchMouse(target.touchRecognizer.flushIdle());
            break;
         case 1:
            this.target.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            break;
         default:
            this.target.updateLayout(false);
      }
   }
}
