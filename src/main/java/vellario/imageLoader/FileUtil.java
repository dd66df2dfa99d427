/*
 * Maps an image address to one file under bookPics in the app's cache directory. That file is both
 * the download target and the cache lookup, so the same address always lands on the same file.
 */
package vellario.imageLoader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

	/**
	 * 获取缓存目录：有SD卡时用SD卡上的应用缓存目录，否则用应用自己的缓存目录
	 */
	public static File getDiskCacheDir(Context context, String name) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		// The subdirectory is only named here; getCacheFile creates it when it is missing.
		return new File(cacheDir.getPath() + File.separator + name);
	}

	/**
	 * 图书封面在bookPics缓存目录中的文件，文件名取自图片地址
	 */
	public static File getCacheFile(Context context, String imageUrl) {
		File dir = getDiskCacheDir(context, "bookPics");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, getFileName(imageUrl));
	}

	/**
	 * 路径的最后一段，如 http://a/b/c.png 得到 c.png
	 */
	public static String getFileName(String path) {
		// lastIndexOf gives -1 when there is no slash, so the whole path is returned; two
		// addresses ending in the same name share one cache file.
		return path.substring(path.lastIndexOf("/") + 1);
	}
}
