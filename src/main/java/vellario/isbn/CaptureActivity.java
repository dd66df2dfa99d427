/*
 * Shows a scanner view and, when a code is decoded, passes its format and value to
 * BookDetailActivity as the extras barcodeFormat and barcode. It then finishes, so Back from the
 * details does not reopen the scanner. The scanner and the analytics agent are paused and resumed
 * along with the activity.
 */
package vellario.isbn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.covics.zxingscanner.OnDecodeCompletionListener;
import com.covics.zxingscanner.ScannerView;
import com.umeng.analytics.MobclickAgent;

import vellario.libsys.R;

public class CaptureActivity extends Activity {

	// 意图
	private Intent intent;

	// 扫描控件
	private ScannerView scannerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);

		// One intent is built up front; the decode callback only adds its extras before starting
		// it.
		intent = new Intent(this, BookDetailActivity.class);

		// 设置扫码
		scannerView = (ScannerView) findViewById(R.id.scanner_view);
		scannerView
				.setOnDecodeListener(new OnDecodeCompletionListener() {

					@Override
					public void onDecodeCompletion(String barcodeFormat,
							String barcode, Bitmap bitmap) {
						// 启动图书详情页面BookDetailActivity
						intent.putExtra("barcodeFormat", barcodeFormat);
						intent.putExtra("barcode", barcode);
						startActivity(intent);
						CaptureActivity.this.finish();
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are passed on to the scanner view so scanning stops and restarts with
		// the screen.
		scannerView.onPause();
		MobclickAgent.onPause(this);// 友盟
	}

	@Override
	protected void onResume() {
		super.onResume();
		scannerView.onResume();
		MobclickAgent.onResume(this); // 友盟
	}
}
