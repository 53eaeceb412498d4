package com.google.android.gms.vision.barcode;

/**
 * Stand-in for play-services-vision's Barcode (a camera/ML engine; not served). QrCodeScanningActivity
 * only declares a field of this type and never uses it.
 */
public class Barcode {
}
