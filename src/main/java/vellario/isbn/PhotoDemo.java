/*
 * Uploads a cover with a caption through the Renren SDK; the file must already be in the image
 * cache, since getCacheFile only names it.
 */
package vellario.isbn;

import android.app.Activity;

import com.renren.api.connect.android.Renren;

import java.io.File;

import vellario.imageLoader.FileUtil;

public class PhotoDemo {

	/**
	 * 把url对应的图片（图片缓存中的文件）和文字交给人人网上传
	 */
	public static void uploadPhotoWithActivity(String url, String text, Activity activity, Renren renren) {
		File file = FileUtil.getCacheFile(activity, url);
		renren.publishPhoto(activity, file, text);
	}
}
