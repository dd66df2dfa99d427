/*
 * Starts PushMessageService when a broadcast with the expected action arrives during daytime
 * hours, and ignores it otherwise.
 */
package vellario.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.GregorianCalendar;

import vellario.service.PushMessageService;

public class PushMessageBroadcastReceiver extends BroadcastReceiver {
	private String pullIntent = "vellario.receiver.GET_PUSH_MESSAGE_BROADCAST_RECEIVER";

	// 只在这两个时刻之间的时段接收消息
	private static final int START_RECRIVE_PUSH_MESSAGE_TIME = 8;
	private static final int STOP_RECRIVE_PUSH_MESSAGE_TIME = 22;

	@Override
	public void onReceive(Context context, Intent intent) {
		int hourOfDay;
		GregorianCalendar gc = new GregorianCalendar();
		hourOfDay = gc.get(Calendar.HOUR_OF_DAY);
		// Both bounds are exclusive, so only hours 9 through 21 pass; a broadcast at 8:30 or at
		// 22:00 is dropped.
		if (hourOfDay > START_RECRIVE_PUSH_MESSAGE_TIME
				&& hourOfDay < STOP_RECRIVE_PUSH_MESSAGE_TIME) {
			// The service starts only if the intent is non-null and carries exactly the pullIntent
			// action.
			Intent serviceIntent = new Intent(context,
					PushMessageService.class);
			// 判断消息接受对象是否为空 且服务和广播是否匹配
			if (intent != null && pullIntent.equals(intent.getAction())) {
				// 启动PushMessageService服务
				context.startService(serviceIntent);
			}
		}
	}
}
