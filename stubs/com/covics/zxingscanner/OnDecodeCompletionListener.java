/*
 * Stand-in for the zxing scanner library: told when the camera has read a barcode.
 */
package com.covics.zxingscanner;

import android.graphics.Bitmap;

public interface OnDecodeCompletionListener {

	void onDecodeCompletion(String barcodeFormat, String barcode, Bitmap bitmap);
}
