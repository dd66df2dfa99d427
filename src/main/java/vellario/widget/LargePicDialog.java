/*
 * Shows a bitmap enlarged to one and a half times its pixel size, in a dialog that closes on a
 * touch of the image or outside it.
 */
package vellario.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import vellario.libsys.R;

public class LargePicDialog extends Dialog {
	private ImageView iv_large;
	private Bitmap bitmap;
	int width;
	int height;

	public LargePicDialog(Context context, Bitmap bitmap) {
		super(context, R.style.LargePicDialog);
		this.bitmap = bitmap;
		// The size is read in the constructor, so the bitmap must not be null here.
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_photo_entry);
		iv_large = (ImageView) findViewById(R.id.large_image);
		// Integer arithmetic truncates: a 101 by 200 bitmap is laid out at 151 by 300.
		iv_large.setLayoutParams(new LinearLayout.LayoutParams(width * 3 / 2, height * 3
				/ 2));
		iv_large.setImageBitmap(bitmap);
		iv_large.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LargePicDialog.this.dismiss();
				// Returning false leaves the event unconsumed; the dismiss happens on the first
				// touch event, the press itself.
				return false;
			}
		});
	}

}
