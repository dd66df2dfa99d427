/*
 * Stand-in for the Umeng update SDK: the update service. The newest published version is the
 * system property update.version (none set: no newer version). update compares the app's
 * versionName with it as numbers and answers the listener with status 0 and the newer version, 1
 * when there is none, or 2 when updates are Wi-Fi only and the device is not on Wi-Fi. The answer
 * comes on the calling thread.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;

	private static boolean updateOnlyWifi;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	// The callers turn the popup off and show the dialog from their listener, so this never pops up.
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
			String newest = System.getProperty("update.version");
			if (newest != null && Float.parseFloat(newest) > Float.parseFloat(versionName(context))) {
				listener.onUpdateReturned(0, new UpdateResponse(newest));
			} else {
				listener.onUpdateReturned(1, null);
			}
		}
	}

	private static String versionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		new AlertDialog.Builder(context).setTitle("发现新版本")
				.setMessage("最新版本：" + updateInfo.version).setPositiveButton("确定", null).show();
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
