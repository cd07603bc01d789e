/*
 * Reacts when the system stops a media projection. It stops any screen share in the core held by
 * AppState, then hands a ScreenServiceTask of kind 2 to the service's main executor.
 */
package app.ui;

import android.media.projection.MediaProjection;

import local.bwb.ScreenService;
import local.bwb.core.Bwb;

public final class ProjectionStopCallback extends MediaProjection.Callback {
   public final ScreenService service;

   public ProjectionStopCallback(ScreenService service) {
      super();
      this.service = service;
   }

   @Override
   public final void onStop() {
      ScreenService service = this.service;
      Bwb core = BwbListener.core;
      if (core != null) {
         core.stopShare(null);
      }

      // The follow-up task runs through the main executor rather than inside this callback.
      service.getMainExecutor().execute(new ScreenServiceTask(service, 2));
   }
}
