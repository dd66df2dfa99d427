/*
 * Stand-in for the Umeng share SDK: the kind of service UMServiceFactory hands out.
 */
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
