/*
 * Closes the bottom sheet, then ends one peer interaction. When isHost is set, it releases the
 * core held in AppState. Otherwise it calls the devices screen's controller with this peer's id
 * and false. Either way it returns the unit value that Function0 expects.
 */
package app.ui;

import local.bwb.core.Bwb;
import local.bwb.core.PeerView;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PeerStopAction implements Function0<Unit> {
   public final BottomSheet session;
   public final boolean isHost;
   public final DevicesScreen callback;
   public final PeerView peer;

   public PeerStopAction(BottomSheet session, boolean isHost, DevicesScreen callback, PeerView peer) {
      super();
      this.session = session;
      this.isHost = isHost;
      this.callback = callback;
      this.peer = peer;
   }

   @Override
   public final Unit invoke() {
      BottomSheet session = this.session;
      boolean isHost = this.isHost;
      DevicesScreen callback = this.callback;
      PeerView peer = this.peer;
      // Dismissal comes first, so the sheet closes whichever branch runs next.
      session.dismiss();
      if (isHost) {
         Bwb core = BwbListener.core;
         // AppState.core is null when no core is held, and the release is then skipped.
         if (core != null) {
            core.release();
         }
      } else {
         callback.controller.invoke(peer.getId(), false);
      }

      return Unit.INSTANCE;
   }
}
