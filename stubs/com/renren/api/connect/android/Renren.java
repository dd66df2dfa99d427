/*
 * Stand-in for the Renren social network's Android SDK (sign-in and photo upload). It keeps the
 * last photo handed to it and its caption instead of uploading; nothing reaches a network.
 */
package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;

import java.io.File;

public class Renren {
	private final String apiKey;
	private final String secret;
	private final String appId;
	private Context context;
	private File photo;
	private String caption;

	public Renren(String apiKey, String secret, String appId, Context context) {
		this.apiKey = apiKey;
		this.secret = secret;
		this.appId = appId;
		this.context = context;
	}

	/** Binds the SDK to the screen that uses it now. */
	public void init(Context context) {
		this.context = context;
	}

	/** Publishes a photo with a caption to the signed-in user's album: here it is only kept. */
	public void publishPhoto(Activity activity, File file, String caption) {
		this.context = activity;
		this.photo = file;
		this.caption = caption;
	}

	public File getPublishedPhoto() {
		return photo;
	}

	public String getPublishedCaption() {
		return caption;
	}
}
