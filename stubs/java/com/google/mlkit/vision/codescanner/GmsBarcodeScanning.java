/*
 * Stand-in for ML Kit's code scanner entry point (Google Play services), which this machine lacks.
 * Only the calls the pairing screen makes are here; GmsBarcodeScanner does the scanning.
 */
package com.google.mlkit.vision.codescanner;

import android.content.Context;

public final class GmsBarcodeScanning {
    private GmsBarcodeScanning() {
    }

    public static GmsBarcodeScanner getClient(Context context) {
        return new GmsBarcodeScanner();
    }
}
