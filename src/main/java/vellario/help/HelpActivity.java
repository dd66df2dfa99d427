/*
 * Shows the help layout with one start button. The isFromMore extra picks the button's action: on
 * the first-start path it writes FirstStart false and the current version name to the
 * "versionInfo" preferences and opens MainActivity. On both paths the screen then finishes.
 */
package vellario.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

import vellario.libsys.R;
import vellario.main.MainActivity;

/**
 * Help pages. Started from the splash, the start button records that this version has been started
 * (read by WelcomeActivity) and opens the home screen; started from More it only closes.
 */
public class HelpActivity extends Activity {
	private Button startBtn;
	private boolean isFromMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		// A launcher that sets no extra gets false, and so takes the first-start path.
		isFromMore = getIntent().getBooleanExtra("isFromMore", false);

		startBtn = (Button) findViewById(R.id.help_startBtn);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isFromMore) {
					SharedPreferences sp_versionInfo = getSharedPreferences("versionInfo",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp_versionInfo.edit();
					editor.putBoolean("FirstStart", false);
					editor.putString("version", getVersion());
					// commit is synchronous, so the flag and version are stored before the home
					// screen starts.
					editor.commit();

					Intent main_Intent = new Intent(HelpActivity.this, MainActivity.class);
					startActivity(main_Intent);
				}
				// Finishing after startActivity takes help off the back stack, so Back on the home
				// screen does not return here.
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/** 获取当前版本号 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
