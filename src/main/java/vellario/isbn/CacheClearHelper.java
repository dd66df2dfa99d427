/*
 * Empties two cache folders by deleting every file inside them, recursively: the cover-picture
 * folder from FileUtil, and renren_cache under the app's cache directory. Both public entry points
 * do nothing for a null context.
 */
package vellario.isbn;

import android.content.Context;

import java.io.File;

import vellario.imageLoader.FileUtil;

public class CacheClearHelper {
	/**
	 * 删除SD卡的缓存图片（需要SDCARD权限）
	 */
	public static void clearSdCache(Context context) {
		if (context != null) {
			deleteCache(FileUtil.getDiskCacheDir(context, "bookPics"));
		}
	}

	/**
	 * 删除Data下的renren_cache缓存
	 */
	public static void clearDataCache(Context context) {
		if (context != null) {
			String path = context.getCacheDir().getPath() + File.separator
					+ "renren_cache";
			File file = new File(path);
			deleteCache(file);
		}
	}

	/**
	 * Deletes files depth-first but leaves every directory in place, including the root. A null
	 * path or a non-directory is ignored, and failed deletes are not reported.
	 */
	public static void deleteCache(File file) {
		if (file == null || !file.isDirectory()) {
			return;
		}
		File[] fileList = file.listFiles();
		// Null when the directory cannot be read.
		if (fileList == null) {
			return;
		}
		for (File f : fileList) {
			if (f.isDirectory()) {
				deleteCache(f);
			} else {
				f.delete();
			}
		}
	}

}
