/*
 * Stand-in for the Umeng update SDK: the update service's answer about a newer version, naming
 * that version.
 */
package com.umeng.update;

public class UpdateResponse {

	final String version;

	UpdateResponse(String version) {
		this.version = version;
	}
}
