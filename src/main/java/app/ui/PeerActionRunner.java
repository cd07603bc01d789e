/*
 * Performs one core operation on a peer's id, picked by the action code. The operations are end
 * session, take back, stop share, end files and forget, with group revoke for any other code. Each
 * branch reads the core from AppState when the runner is run, not when it is built. It does
 * nothing if no core is held at that moment.
 */
package app.ui;

import local.bwb.core.Bwb;
import local.bwb.core.PeerView;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PeerActionRunner implements Function0<Unit> {
   public final int action;
   public final PeerView peer;

   public PeerActionRunner(PeerView peer, int action) {
      super();
      this.action = action;
      this.peer = peer;
   }

   @Override
   public final Unit invoke() {
      int action = this.action;
      PeerView peer = this.peer;
      // The codes map as 0 endSession, 1 takeBack, 2 stopShare, 3 endFiles and 4 forget.
      switch (action) {
         case 0: {
            Bwb core = BwbListener.core;
            if (core != null) {
               core.endSession(peer.getId());
            }
            break;
         }
         case 1: {
            Bwb core = BwbListener.core;
            if (core != null) {
               core.takeBack(peer.getId());
            }
            break;
         }
         case 2: {
            Bwb core = BwbListener.core;
            if (core != null) {
               core.stopShare(peer.getId());
            }
            break;
         }
         case 3: {
            Bwb core = BwbListener.core;
            if (core != null) {
               core.endFiles(peer.getId());
            }
            break;
         }
         case 4: {
            Bwb core = BwbListener.core;
            if (core != null) {
               core.forget(peer.getId());
            }
            break;
         }
         // Code 5, which the removal confirm dialog passes, lands here along with any unknown
         // code.
         default: {
            Bwb core = BwbListener.core;
            if (core != null) {
               core.groupRevoke(peer.getId());
            }
         }
      }

      return Unit.INSTANCE;
   }
}
