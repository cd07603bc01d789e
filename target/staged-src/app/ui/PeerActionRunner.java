/*
 * Performs one core operation on a peer's id, picked by the action code. The operations are end
 * session, take back, stop share, end files and forget, with group revoke for any other code. Each
 * branch reads the core from AppState when the runner is run, not when it is built. It does
 * nothing if no core is held at that moment.
 */
package app.ui;

import local.bwb.core.Bwb;
import local.bwb.core.PeerView;
import base.UnitValue;
import functions.ActionSupplier;

public final class PeerActionRunner implements ActionSupplier {
   public final int action;
   public final PeerView peer;

   public PeerActionRunner(PeerView peer, int action) {
      super();
      this.action = action;
      this.peer = peer;
   }

   @Override
   public final Object get() {
      int action = this.action;
      PeerView peer = this.peer;
      // The codes map as 0 endSession, 1 takeBack, 2 stopShare, 3 endFiles and 4 forget.
      switch (action) {
         case 0: {
            AppState state = AppState.INSTANCE;
            Bwb core = AppState.core;
            if (core != null) {
               core.endSession(peer.getId());
            }
            break;
         }
         case 1: {
            AppState state = AppState.INSTANCE;
            Bwb core = AppState.core;
            if (core != null) {
               core.takeBack(peer.getId());
            }
            break;
         }
         case 2: {
            AppState state = AppState.INSTANCE;
            Bwb core = AppState.core;
            if (core != null) {
               core.stopShare(peer.getId());
            }
            break;
         }
         case 3: {
            AppState state = AppState.INSTANCE;
            Bwb core = AppState.core;
            if (core != null) {
               core.endFiles(peer.getId());
            }
            break;
         }
         case 4: {
            AppState state = AppState.INSTANCE;
            Bwb core = AppState.core;
            if (core != null) {
               core.forget(peer.getId());
            }
            break;
         }
         // Code 5, which the removal confirm dialog passes, lands here along with any unknown
         // code.
         default: {
            AppState state = AppState.INSTANCE;
            Bwb core = AppState.core;
            if (core != null) {
               core.groupRevoke(peer.getId());
            }
         }
      }

      return UnitValue.INSTANCE;
   }
}
