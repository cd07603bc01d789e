/*
 * Runs the consent round trip with request code 1. onCreate launches the platform capture intent.
 * onActivityResult then either starts ScreenService in the foreground with the granted result, or
 * reports a 0 by 0 screen to BwbListener.core, and finishes. The static active flag is set on
 * creation and cleared on result or on final destruction.
 */
package local.bwb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import local.bwb.core.Bwb;

import app.ui.BwbListener;

// A trampoline Activity for the screen-capture consent dialog. It shows no UI
// of its own and finishes once the result has arrived.
public final class CaptureActivity extends Activity {
    // True from creation until the consent result arrives or the Activity finishes.
    public static boolean active = false;

    @Override public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        active = true;
        // active is set before this return, so an instance re-created after a configuration change
        // still counts as active.
        if (bundle != null) return;            // already asked; the result follows
        android.media.projection.MediaProjectionManager m =
            getSystemService(android.media.projection.MediaProjectionManager.class);
        try {
            // On API 34+ the request is for the default display.
            if (android.os.Build.VERSION.SDK_INT >= 34) {
                Intent request = m.createScreenCaptureIntent(
                    android.media.projection.MediaProjectionConfig
                        .createConfigForDefaultDisplay());
                startActivityForResult(request, 1);
            } else {
                startActivityForResult(m.createScreenCaptureIntent(), 1);
            }
        } catch (android.content.ActivityNotFoundException e) {
            // No capture Activity: report the screen as off.
            Bwb bwb = BwbListener.core;
            if (bwb != null) bwb.setScreen_feOb9K0(0, 0);
            finish();
        }
    }

    @Override public final void onActivityResult(int req, int res, Intent data) {
        active = false;
        boolean granted = false;
        // When BwbListener.capturing is false the result is dropped: nothing is started or reported
        // before finish().
        if (req == 1 && BwbListener.capturing) {
            if (res == android.app.Activity.RESULT_OK && data != null) {
                try {
                    // The result code and the consent Intent travel as the "code" and "data"
                    // extras.
                    startForegroundService(new Intent(this, ScreenService.class)
                        .putExtra("code", res).putExtra("data", data));
                    granted = true;
                } catch (IllegalStateException e) {
                    // The service could not be started; report the screen as off below.
                }
            }
            if (!granted) {
                Bwb bwb = BwbListener.core;
                if (bwb != null) bwb.setScreen_feOb9K0(0, 0);
            }
        }
        finish();
    }

    /**
     * A destroy for a configuration change is not finishing, so active stays true for the instance
     * that replaces this one.
     */
    @Override public final void onDestroy() { if (isFinishing()) active = false; super.onDestroy(); }
}
