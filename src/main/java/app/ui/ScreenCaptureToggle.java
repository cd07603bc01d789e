/*
 * Applies an on or off request for screen sharing and records it in BwbListener.capturing. Turning
 * on does nothing if ScreenService pushes the screen size or CaptureActivity is already active.
 * Otherwise it starts CaptureActivity when an app context exists and the app is in the foreground
 * or the accessibility service is running. If it cannot, it reports a 0 by 0 screen to the core.
 * Turning off stops sharing and hides the soft keyboard, each only when its service instance
 * exists.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import local.bwb.BwbAccessibilityService;
import local.bwb.CaptureActivity;
import local.bwb.ScreenService;
import local.bwb.core.Bwb;

/** Starts or stops screen sharing. */
public final class ScreenCaptureToggle implements Runnable {
    public final boolean enabled;


    public ScreenCaptureToggle(boolean z) {
        this.enabled = z;
    }


    @Override // java.lang.Runnable
    public final void run() {
        boolean z = this.enabled;
        BwbListener.capturing = z;
        Context context = BwbListener.appContext;
        if (z) {
            ScreenService screenService = ScreenService.instance;
            if ((screenService == null || !screenService.pushScreenSize()) && !CaptureActivity.active) {
                if (context != null) {
                    BwbAccessibilityService bwbAccessibilityService = BwbAccessibilityService.instance;
                    if (!BwbListener.background || bwbAccessibilityService != null) {
                        Intent intent = new Intent(context, CaptureActivity.class);
                        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is required when
                        // starting an activity from a context that is not an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        return;
                    }
                }
                Bwb bwb = BwbListener.core;
                if (bwb != null) {
                    bwb.setScreen_feOb9K0(0, 0);
                    return;
                }
                return;
            }
            return;
        }
        ScreenService service = ScreenService.instance;
        if (service != null) {
            service.stopSharing();
        }
        BwbAccessibilityService service2 = BwbAccessibilityService.instance;
        if (service2 != null) {
            service2.setSoftKeyboardShown(false);
        }
    }
}
