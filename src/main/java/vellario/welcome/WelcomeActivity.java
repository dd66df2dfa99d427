/*
 * Shows a splash screen with a fading logo, tip image and version text, starts PushMessageService,
 * then opens either the help screen or the main screen. A background thread counts about three
 * seconds of unpaused time in 100 ms steps. It reads the flags that onPause, onResume, onDestroy
 * and onKeyDown set. When the wait ends, it opens HelpActivity if the stored first-start flag is
 * set or the installed version number is higher than the stored one, otherwise MainActivity, and
 * then finishes the splash.
 */
package vellario.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import vellario.help.HelpActivity;
import vellario.libsys.R;
import vellario.main.MainActivity;
import vellario.service.PushMessageService;

public class WelcomeActivity extends Activity {
	private ImageView iv_logo;
	private ImageView iv_tip;
	private TextView tv_version;
	private Animation anim_fadeIn;

	/**
	 * Splash length in milliseconds; only time while the activity is not paused counts toward it.
	 */
	private long m_dwSplashTime = 3000;
	private boolean m_bPaused = false;
	private boolean m_bSplashActive = true;
	private boolean m_bDestroyed = false;

	private SharedPreferences sp_versionInfo;
	private boolean isFirstStart;
	private String pre_version;
	private String cur_version;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.welcome);

		iv_logo = (ImageView) findViewById(R.id.welcome_logo_image);//logo，可替换
		iv_tip = (ImageView) findViewById(R.id.welcome_tip_image);//内容提要，此处为关于信息
		tv_version = (TextView) findViewById(R.id.welcome_version_text);

		anim_fadeIn = AnimationUtils.loadAnimation(this, R.anim.welcome_fade_in);

		sp_versionInfo = getSharedPreferences("versionInfo",
				Context.MODE_PRIVATE);
		// Missing preferences count as a first start with stored version "0.0".
		isFirstStart = sp_versionInfo.getBoolean("FirstStart", true);
		pre_version = sp_versionInfo.getString("version", "0.0");

		// If getVersion returns null the version text stays unset and cur_version remains null.
		if (getVersion() != null) {
			cur_version = getVersion();
			tv_version.setText("当前版本：" + cur_version);
		}
		
		Intent serviceIntent = new Intent(this, PushMessageService.class);
		// The reminder service is started on every launch of the splash; the service itself
		// decides from settings whether to check books.
		startService(serviceIntent);
		

		Thread splashTimer = new Thread() {
			public void run() {
				try {
					long ms = 0;
					while (m_bSplashActive && ms < m_dwSplashTime) {
						sleep(100);
						// A splash destroyed while waiting (e.g. rotated) opens nothing; its new
						// instance runs its own timer.
						if (m_bDestroyed)
							return;
						if (!m_bPaused)
							ms += 100;
					}

					//判断是否第一次使用该版本
					float float_pre_version = Float.parseFloat(pre_version);
					// Versions are compared as decimal floats, so "1.10" reads as 1.1 and is lower
					// than "1.2". A name such as "1.2.3", or a null version, throws and lands in
					// the catch, so neither screen is opened.
					float float_cur_version = Float.parseFloat(cur_version);

					if (isFirstStart || (float_cur_version > float_pre_version)) {
						Intent help_Intent = new Intent(WelcomeActivity.this,
								HelpActivity.class);
						startActivity(help_Intent);
					}else{
						Intent main_Intent = new Intent(WelcomeActivity.this,
								MainActivity.class);
						startActivity(main_Intent);
					}
				} catch (Exception e) {
					Log.e("Splash", e.getMessage());
				} finally {
					// finish runs on every path out of the try, including the early return after
					// destruction and any exception.
					finish();
				}
			}
		};
		iv_logo.startAnimation(anim_fadeIn);
		iv_tip.startAnimation(anim_fadeIn);
		tv_version.startAnimation(anim_fadeIn);
		splashTimer.start();
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		m_bPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		m_bPaused = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_bDestroyed = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);

		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// Menu ends the wait at the loop's next check, within about 100 ms, and the thread
			// goes on to open the next screen.
			m_bSplashActive = false;
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back ends the whole app process at once instead of finishing only this activity.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		default:
			break;
		}
		// Returning true consumes every key, so keys other than Menu and Back do nothing here.
		return true;
	}

	/** 获取当前版本号 */
	public String getVersion() {
		PackageManager manager;
		PackageInfo info = null;
		String version = null;

		try {
			manager = this.getPackageManager();
			// Returns the installed versionName, or null when the lookup throws.
			info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
