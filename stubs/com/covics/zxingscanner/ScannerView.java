/*
 * Stand-in for the zxing scanner library's camera view. There is no camera: the view only keeps the
 * decode listener, and a test plays the camera by calling getOnDecodeListener() with a format and
 * a barcode.
 */
package com.covics.zxingscanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ScannerView extends View {

	private OnDecodeCompletionListener listener;

	public ScannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDecodeListener(OnDecodeCompletionListener listener) {
		this.listener = listener;
	}

	public OnDecodeCompletionListener getOnDecodeListener() {
		return listener;
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
