/*
 * Stand-in for the Umeng feedback SDK: the feedback service. There is no feedback server, so
 * openUmengFeedbackSDK hands the user's feedback to the system's chooser for sending a text
 * (ACTION_SEND, subject "意见反馈"); no reply ever arrives.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class UMFeedbackService {

	public static void openUmengFeedbackSDK(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
		context.startActivity(Intent.createChooser(intent, "意见反馈"));
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}
}
