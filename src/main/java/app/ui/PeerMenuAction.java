/*
 * Runs one peer menu entry, chosen by its action code. The entries are invite to group, confirm
 * removal, forget, connect, pair, or a controller call with the peer id and false or true. Codes 0
 * and 3 share a handler, and so do codes 2 and 4.
 */
package app.ui;

import local.bwb.core.PeerView;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import local.bwb.core.NearbyView;

public final class PeerMenuAction implements Function0<Unit> {
   public final int action;
   public final DevicesScreen handler;
   public final PeerView peer;

   public PeerMenuAction(DevicesScreen handler, PeerView peer, int action) {
      super();
      this.action = action;
      this.handler = handler;
      this.peer = peer;
   }

   @Override
   public final Unit invoke() {
      PeerView peer;
      switch (this.action) {
         case 0:
         case 3:
            this.handler.inviteToGroup(this.peer);
            break;
         case 1:
            DevicesScreen handler = this.handler;
            peer = this.peer;
            // Removal is not done here: the confirm dialog is handed a PeerActionRunner of kind 5,
            // which, when run, asks the core to revoke the peer from the group.
            UiHelpers.showConfirmDialog(handler.activity, "Remove " + peer.getName() + " from your device group?", "It stops connecting to devices it never paired with.", "Remove", new PeerActionRunner(peer, 5));
            break;
         case 2:
         case 4:
            this.handler.forgetDevice(this.peer);
            break;
         case 5:
            peer = this.peer;
            this.handler.onConnect.invoke(new NearbyView(peer.getId(), peer.getName(), peer.getPhone()));
            break;
         case 6:
            this.handler.showPairDialog(this.peer);
            break;
         case 7:
            this.handler.controller.invoke(this.peer.getId(), false);
            break;
         // Any code above 7 passes true to the controller, which is its only difference from code
         // 7.
         default:
            this.handler.controller.invoke(this.peer.getId(), true);
      }

      return Unit.INSTANCE;
   }
}
