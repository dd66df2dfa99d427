/*
 * Stand-in for the Umeng feedback SDK: the feedback service. There is no feedback server, so
 * nothing opens and no reply ever arrives.
 */
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {

	public static void openUmengFeedbackSDK(Context context) {
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}
}
