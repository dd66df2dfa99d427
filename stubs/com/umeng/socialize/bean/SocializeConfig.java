/*
 * Stand-in for the Umeng share SDK: the share settings. The stand-in shares through the system's
 * chooser, which lists the apps that take the text itself, so these settings change nothing.
 */
package com.umeng.socialize.bean;

import android.app.Activity;

public class SocializeConfig {

	public void setPlatforms(SHARE_MEDIA... platforms) {
	}

	public void setMailSubject(String subject) {
	}

	public void supportAppPlatform(Activity activity, APP_PLATFORM platform, String name,
			boolean support) {
	}
}
