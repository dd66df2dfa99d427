/*
 * Stand-in for the Umeng feedback SDK: how new replies to the user's feedback are announced.
 */
package com.umeng.fb;

public enum NotificationType {
	NotificationBar
}
