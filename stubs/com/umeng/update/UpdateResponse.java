/*
 * Stand-in for the Umeng update SDK: the update service's answer about a newer version. The
 * stand-in service knows no newer version, so the answer carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
