/*
 * Stand-in for the Umeng update SDK: receives the result of UmengUpdateAgent.update. Status 0 means
 * a newer version, 1 none, 2 no Wi-Fi while updates are Wi-Fi only, 3 timeout.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
