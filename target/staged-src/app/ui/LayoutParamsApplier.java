/*
 * Applies FrameLayout params that the layout listener has already adjusted to a MainScreen panel,
 * running as a posted task after the current layout pass. Kind 1 targets the settings panel. Kinds
 * 0 and 2 both target the gestures panel, matching the two sizing steps that post them.
 */
package app.ui;

import android.widget.FrameLayout;

public final class LayoutParamsApplier implements Runnable {
   public final int kind;
   public final MainScreen owner;
   public final FrameLayout.LayoutParams params;

   public LayoutParamsApplier(MainScreen owner, FrameLayout.LayoutParams params, int kind) {
      super();
      this.kind = kind;
      this.owner = owner;
      this.params = params;
   }

   @Override
   public final void run() {
      FrameLayout.LayoutParams params;
      switch (this.kind) {
         case 0:
            params = this.params;
            this.owner.gesturesPanel.setLayoutParams(params);
            break;
         case 1:
            params = this.params;
            this.owner.settingsPanel.setLayoutParams(params);
            break;
         default:
            params = this.params;
            this.owner.gesturesPanel.setLayoutParams(params);
      }
   }
}
