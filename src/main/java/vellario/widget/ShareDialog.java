/*
 * Offers sharing targets as two icons. The renren icon uploads the given url with the text through
 * PhotoDemo and then closes the dialog.
 */
package vellario.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renren.api.connect.android.Renren;

import vellario.isbn.PhotoDemo;
import vellario.libsys.R;

public class ShareDialog extends Dialog {
	private ImageView iv_renren;
	private ImageView iv_weibo;
	private String url;
	private String text;
	private Context c;
	private Renren renren;
	
	public ShareDialog(Context context, Renren renren, String url, String text) {
		super(context, R.style.CustomDialog);
		this.url = url;
		// The text is wrapped in '#' marks, so "book" becomes "#book#".
		this.text = "#" + text + "#";
		c = context;
		this.renren = renren;
		// Touching outside the dialog cancels it.
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_selector);
		setTitle(R.string.choose_share);
		iv_renren = (ImageView) findViewById(R.id.share2renren);
		iv_weibo = (ImageView) findViewById(R.id.share2weibo);
		iv_renren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The context passed to the constructor must be an Activity, since it is cast here
				// for the upload call.
				PhotoDemo.uploadPhotoWithActivity(url, text, (Activity) c, renren);
				dismiss();
			}
		});
		iv_weibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
