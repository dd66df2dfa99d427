/*
 * Checks the signed-in user's borrowed books in the background and posts a status-bar reminder
 * when some are close to their due date or owe a fine. Each start request queues an empty message
 * on a HandlerThread created in onCreate. ServiceHandler then reads the settings and saved login,
 * getMessage fetches the book list and counts due and fined books through checkDate, and
 * showNotification posts the text. The worker calls stopSelf after one pass, and onDestroy ends
 * its looper. UserId, Password and remindDays are fields the handler must set before getMessage
 * reads them, and curDate is set in onCreate.
 */
package vellario.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Date;

import vellario.account.BorrowBook;
import vellario.account.LoginActivity;
import vellario.libdata.renewInfo;
import vellario.libsys.R;
import vellario.more.SettingsPreferenceActivity;

/**
 * 仿照IntentService实现的服务，继承自Service<br>
 * 服务启动后，执行onCreate()、onStart()函数<br>
 * 服务结束后，执行onDestroy()函数
 */
public class PushMessageService extends Service {
	private Context context;
	private Date curDate;
	private String UserId = "";
	private String Password = "";
	/*离到期日指定天数内提醒*/
	private long remindDays = 1;
	/*日志流标志*/
	private String tag = getClass().getSimpleName();
	/*服务工作线程*/
	private volatile Looper mServiceLooper;
	/*handler */
	protected static volatile ServiceHandler mServiceHandler;

	/**
	 * 日期格式转换，并且与当前系统日期做比较
	 * 
	 * @param dateText
	 *            返回的原始字符串
	 * @return 到期日是否在提醒天数之内
	 */
	private boolean checkDate(String dateText) {
		/* 获取到期日 */
		String[] arrayStr = dateText.substring(0, dateText.indexOf(",")).split(
				"/");
		Date mDate;
		// The text must start with year/month/day before its first comma. Date counts years from
		// 1900 and months from 0, so the parsed parts are shifted; a missing comma or a
		// non-numeric part throws here.
		mDate = new Date(Integer.parseInt(arrayStr[0]) - 1900,
				Integer.parseInt(arrayStr[1]) - 1, Integer
						.parseInt(arrayStr[2]));

		/* 与当前日期相差的天数 */
		long days = (mDate.getTime() - curDate.getTime()) / (1000 * 60 * 60 * 24);
		// The division truncates toward zero, with curDate holding the time the service was
		// created and mDate midnight of the due day. At 15:00, a book due in two days gives 33 h,
		// so days is 1 and counts with remindDays 1. One due today gives -15 h, truncated to 0,
		// and counts. One due yesterday gives -1 and does not count.
		if (days <= remindDays && days >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * 获得提醒需要友情提示的消息
	 * 
	 * @return 要显示的消息，如"您有1本书即将到期;1本书已欠费"，无需提醒时为null
	 */
	private String getMessage() {
		String message = null;
		/*用户需要提醒即将到期的图书本数*/
		int numBookReminded = 0;
		/*用户欠费的图书本数*/
		int numBookCost = 0;

		try {
			ArrayList<BorrowBook> bookList = renewInfo.getBooksList(UserId,
					Password);
			if (!bookList.isEmpty()) {
				/*当超查模式无效，查询可续借模式才有效*/
				if (bookList.get(0).getTitle().equals("cannot_borrow")) {
					// A first entry titled "cannot_borrow" marks the first query as unusable, so
					// the whole list is replaced by the second query's result.
					bookList = renewInfo.getAnotherBooks(UserId, Password);
				}
				
				/* 解析到期日期 */
				for (BorrowBook bb : bookList) {
					if (checkDate(bb.getDate())) {
						numBookReminded++;
					}

					// A book counts as fined when its money text is present and non-empty; one
					// book can count both as due and as fined.
					if (bb.getMoney() != null && !bb.getMoney().equals(""))
						numBookCost++;
				}

				/* 内容为：您有1本书即将到期;1本书已欠费 */
				if (numBookReminded != 0) {
					// With 2 due and 1 fined the text is "您有2本书即将到期;1本书已欠费"; with neither it stays
					// null and the caller shows nothing.
					message = "您有" + numBookReminded + "本书即将到期;";
					if (numBookCost != 0) {
						message += numBookCost + "本书已欠费";
					}
				} else if (numBookCost != 0) {
					message = "您有" + numBookCost + "本书已欠费";
				}

			}
			return message;
		} catch (Exception e) {
			// Any exception from the fetch, checkDate or the money check is printed and null is
			// returned, because message is set only after the loop, so no notification follows.
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * 显示通知栏消息
	 * 
	 * @param message
	 *            要显示的消息
	 */
	public void showNotification(String message) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.a;
		notification.when = System.currentTimeMillis();

		notification.tickerText = "图书到期提醒";
		/* 点击后自动清除 */
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		/* 灯光提示 */
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		boolean IsNotify = SettingsPreferenceActivity.IsOpenRing(context);
		if (IsNotify) {
			String soundUrl = SettingsPreferenceActivity.getSoundUri(context);
			// An empty saved sound choice falls back to the system default sound; otherwise the
			// saved text is parsed as a URI.
			if (soundUrl.equals("")) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else {
				notification.sound = Uri.parse(soundUrl);
			}
		}

		/* 振动 */
		boolean IsVibrator = SettingsPreferenceActivity.IsOpenVibrator(context);
		if (IsVibrator) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}

		notification.ledARGB = Color.BLUE;
		/* 灯光闪烁时间间隔：亮和暗的时间 */
		notification.ledOnMS = 500;
		notification.ledOffMS = 1500;

		Intent i = new Intent(context, LoginActivity.class);
		// Tapping the reminder opens LoginActivity.
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);

		// recoverBuilder carries the fields set above into a Notification.Builder, which then adds
		// the title, text and tap target.
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle("到期提醒").setContentText(message).setContentIntent(pi).build();
		// The fixed id 1817 makes a new reminder replace the previous one rather than stack beside
		// it.
		notificationManager.notify(1817, notification);
	}

	/**
	 * 工作线程<br>
	 * 调用handleMessage(Message msg)函数<br>
	 * 函数结束时调用stopSelf()停止服务
	 */
	protected final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper, Context context) {
			super(looper);
		}

		/**
		 * Runs on the worker looper, so the network query in getMessage stays off the main thread.
		 */
		@Override
		public void handleMessage(Message msg) {
			/*获取SharePreferences中的配置信息*/
			boolean IsStartService = SettingsPreferenceActivity.IsStartBookRemind(context);
			// When the reminder setting is off nothing is read or shown, but the service still
			// stops.
			if (IsStartService) {
				// Credentials come from the "login" preferences; empty defaults are passed to the
				// book query unchanged.
				SharedPreferences sp_login = getSharedPreferences("login", MODE_PRIVATE);    
				UserId = sp_login.getString("userId", "");
				Password = sp_login.getString("password", "");
				
				// The days setting must be a decimal integer text, or Long.parseLong throws here.
				remindDays = Long.parseLong(SettingsPreferenceActivity.getDays(context));
				
				String message = getMessage();
				if (message != null) {
					showNotification(message);
				}
			}
			// stopSelf without an id stops the service after this one pass, whatever start
			// requests arrived after it.
			stopSelf();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		curDate = new Date();
		HandlerThread thread = new HandlerThread("IntentService["
				+ tag + "]");
		thread.start();

		// getLooper waits until the thread has prepared its looper, so the handler can be built
		// right after start.
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper, this);
	}

	/**
	 * 服务停止之后执行
	 */
	@Override
	public void onDestroy() {
		// Quitting the looper ends the worker thread and drops any messages still queued.
		mServiceLooper.quit();
	}

	/**
	 * 启动服务
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent queues nothing; otherwise one empty message triggers one check.
		if (intent != null) {
			mServiceHandler.sendMessage(mServiceHandler.obtainMessage());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		// START_REDELIVER_INTENT has the system restart the service and redeliver the last intent
		// if the process is killed before the service stops, which runs the check again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
