/*
 * Stand-in for the Umeng share SDK: the app stores a share can be sent through.
 */
package com.umeng.socialize.bean;

public enum APP_PLATFORM {
	GOOGLE
}
