/*
 * Reacts to permission results for request code 1 and ignores every other code. Under the h4.g_2.g
 * lock, it first removes the entries of h4.g_2.i that match an h4.c_2 built with this listener. A
 * result of 0, which is PackageManager.PERMISSION_GRANTED, connects Shizuku. Any other result
 * sends a refusal message to the toaster.
 */
package app.ui;

import local.bwb.MainActivity;

/**
 * Handles the result of asking Shizuku for permission.
 */
public final class ShizukuPermissionListener {
    public final MainActivity activity;
    public final ToastOrRefreshAction toaster;


    public ShizukuPermissionListener(MainActivity mainActivity, ToastOrRefreshAction toaster) {
        this.activity = mainActivity;
        this.toaster = toaster;
    }


    public final void handlePermissionResult(int requestCode, int grantResult) {
        if (requestCode != 1) {
            return;
        }
        synchronized (h4.g_2.g) {
            h4.g_2.i.removeIf(new h4.c_2(1, this));
        }
        if (grantResult == 0) {
            AppUtils.connectShizuku(this.activity, this.toaster);
        } else {
            this.toaster.a("Shizuku did not allow bwb");
        }
    }
}
