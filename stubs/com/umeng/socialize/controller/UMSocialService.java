/*
 * Stand-in for the Umeng share SDK: the share service. openShare hands the text that
 * setShareContent set to the system's share chooser (ACTION_SEND, text/plain); there are no social
 * accounts, so the user center opens nothing.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private String shareContent;

	UMSocialService() {
	}

	public void setConfig(SocializeConfig config) {
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	// The chooser gets plain text only, so the image is not passed on.
	public void setShareMedia(UMImage media) {
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareContent);
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}

	public void openUserCenter(Context context) {
	}
}
