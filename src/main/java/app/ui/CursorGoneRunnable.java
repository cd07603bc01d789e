/*
 * Tells the core held in BwbListener that the view cursor is gone; skipped when no core is held.
 */
package app.ui;

import local.bwb.core.Bwb;

public final class CursorGoneRunnable implements Runnable {
   @Override
   public final void run() {
      Bwb core = BwbListener.core;
      if (core != null) {
         core.viewCursorGone();
      }
   }
}
