/*
 * Shows the about screen: the back button returns RESULT_OK with the launching intent and closes,
 * the email button opens a chooser for a pre-addressed feedback message, and fast taps on one
 * image reveal and animate a second image that a tap hides again. Umeng analytics is told of each
 * pause and resume.
 */
package vellario.about;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import vellario.libsys.R;

//关于界面
public class About extends Activity {

	private Button a_back = null; // 返回按钮
	private Intent intent = null; // intent
	private Button sendEmail = null;// 发送邮件按钮
	private ImageView egg_show;// 彩蛋1
	private ImageView egg_hide;// 彩蛋2

	/**
	 * Taps in the current fast series on egg_show; lastTime is the previous counted tap.
	 */
	private int clickNum = 0;// 点击次数
	private long lastTime;// 前一次点击时间
	private long nowTime;// 当前点击时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		intent = getIntent();

		a_back = (Button) findViewById(R.id.about_back);
		a_back.setOnClickListener(new a_backOnClickListener());
		sendEmail = (Button) findViewById(R.id.sendEmail);
		sendEmail.setOnClickListener(new sendOnClickListener());
		egg_show = (ImageView) findViewById(R.id.egg_show);
		egg_show.setOnClickListener(new eggShowOnClickListener());
		egg_hide = (ImageView) findViewById(R.id.egg_hide);
		egg_hide.setOnClickListener(new eggHideOnClickListener());
	}

	// 友盟API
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

	// 返回按钮
	public class a_backOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Hands the intent that started this screen back unchanged as the result data.
			About.this.setResult(RESULT_OK, intent);
			About.this.finish();
		}
	}

	// 发送邮件按钮
	public class sendOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setType("message/rfc822");
			intent.setData(Uri.parse("mailto:feedback@mail.example"));
			intent.putExtra(Intent.EXTRA_SUBJECT, "吉大掌上图书馆android反馈");
			intent.putExtra(Intent.EXTRA_TEXT, "");
			About.this.startActivity(Intent.createChooser(intent, "请选择邮件发送软件"));
		}
	}

	// 彩蛋
	public class eggShowOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			clickNum++;
			// Trace with taps at 0, 500, 900, 1300 and 1700 ms: the first sets lastTime, each
			// later one is under 800 ms after the one before, so the fifth shows egg_hide. Only
			// clickNum == 5 triggers it, so further fast taps (6, 7, ...) do nothing more.
			if (clickNum == 1) {
				lastTime = System.currentTimeMillis();
			} else {
				nowTime = System.currentTimeMillis();
				if (nowTime - lastTime < 800) {//连续点击间隔<800ms
					if (clickNum == 5) {
						egg_hide.setVisibility(View.VISIBLE);
						egg_hide.startAnimation(new MyAnimation());
					}
					lastTime = nowTime;
				} else {
					// A gap of 800 ms or more drops the count to 0 without counting this tap, so
					// the next tap starts a new series as tap 1.
					clickNum = 0;
				}
			}
		}
	}

	// 隐藏彩蛋
	public class eggHideOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			egg_hide.setVisibility(View.INVISIBLE);
		}
	}
}
