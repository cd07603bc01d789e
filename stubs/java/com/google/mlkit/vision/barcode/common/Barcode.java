/*
 * Stand-in for ML Kit's Barcode (Google Play services): the decoded text of a scanned code.
 */
package com.google.mlkit.vision.barcode.common;

public final class Barcode {
    private final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }
}
