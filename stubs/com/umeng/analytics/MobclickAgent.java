/*
 * Stand-in for the Umeng analytics SDK: the app reports page visits and errors to it. Nothing is
 * collected or sent here.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}
}
