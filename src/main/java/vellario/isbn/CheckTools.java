/*
 * Static flags shared across screens: picReady gates sharing, and cancel marks the detail screen
 * destroyed.
 */
package vellario.isbn;

public class CheckTools {

	/* 用于判断分享的图片是否准备好，true为完毕，false为未完毕 */
	public static boolean picReady;

	// 用于取消线程的标志
	public static boolean cancel;

}
