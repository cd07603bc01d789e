/*
 * Reacts to permission results for request code 1 and ignores every other code. It first removes
 * itself from Shizuku's permission-result listeners. A
 * result of 0, which is PackageManager.PERMISSION_GRANTED, connects Shizuku. Any other result
 * sends a refusal message to the toaster.
 */
package app.ui;

import local.bwb.MainActivity;
import rikka.shizuku.Shizuku;

/**
 * Handles the result of asking Shizuku for permission.
 */
public final class ShizukuPermissionListener implements Shizuku.OnRequestPermissionResultListener {
    public final MainActivity activity;
    public final ToastOrRefreshAction toaster;


    public ShizukuPermissionListener(MainActivity mainActivity, ToastOrRefreshAction toaster) {
        this.activity = mainActivity;
        this.toaster = toaster;
    }


    @Override
    public final void onRequestPermissionResult(int requestCode, int grantResult) {
        if (requestCode != 1) {
            return;
        }
        Shizuku.removeRequestPermissionResultListener(this);
        if (grantResult == 0) {
            AppUtils.connectShizuku(this.activity, this.toaster);
        } else {
            this.toaster.invoke("Shizuku did not allow bwb");
        }
    }
}
