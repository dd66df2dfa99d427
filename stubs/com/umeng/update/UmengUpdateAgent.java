/*
 * Stand-in for the Umeng update SDK: the update service. It knows no newer version, so update
 * answers the listener with status 1 (no update), or 2 when updates are Wi-Fi only and the device is
 * not on Wi-Fi. The answer comes on the calling thread.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;

	private static boolean updateOnlyWifi;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	// With no newer version there is never anything to pop up, so the setting changes nothing.
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void update(Context context) {
		if (listener == null) {
			return;
		}
		if (updateOnlyWifi && !isWifi(context)) {
			listener.onUpdateReturned(2, null);
		} else {
			listener.onUpdateReturned(1, new UpdateResponse());
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setPositiveButton("确定", null).show();
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
