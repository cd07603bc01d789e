/*
 * Stand-in for ML Kit's code scanner (Google Play services), which this machine lacks. Instead of
 * the camera it reads the image named by the environment variable BWB_SCAN_IMAGE and decodes it
 * with ZXing. Like the real scanner it fails when there is no picture to scan or no code in it.
 */
package com.google.mlkit.vision.codescanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class GmsBarcodeScanner {
    GmsBarcodeScanner() {
    }

    public Task<Barcode> startScan() {
        Bitmap image = null;
        try {
            byte[] picture = Files.readAllBytes(Paths.get(System.getenv("BWB_SCAN_IMAGE")));
            image = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (IOException | RuntimeException e) {
            // No picture: the scanner fails below as it does without a camera.
        }
        if (image == null) {
            return new Task<>(null, new Exception("No camera picture to scan"));
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            String text = new MultiFormatReader()
                    .decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))))
                    .getText();
            return new Task<>(new Barcode(text), null);
        } catch (ReaderException e) {
            return new Task<>(null, new Exception("No code found in the picture", e));
        }
    }
}
