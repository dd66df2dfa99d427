/*
 * showImageAsyn shows the default image, then a new thread calls loadBitmap and posts the bitmap
 * to the handler. The handler runs on the thread that built the loader, so the loader must be
 * constructed on the main thread. There the bitmap is shown and kept as finalBitmap, and the view
 * is enabled with a click that opens it in LargePicDialog. The tip is then made visible and
 * CheckTools.picReady is set. CheckTools.cancel stops both the download and the display.
 */
package vellario.imageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import vellario.isbn.CheckTools;
import vellario.widget.LargePicDialog;

/**
 * Loads a book cover off the main thread: from its file in the bookPics cache, else downloaded and
 * saved there first.
 */
public class AsynImageLoader {

	private Context context;
	private Handler handler;
	/**
	 * Set only on the main thread after a successful load; null until then.
	 */
	private Bitmap finalBitmap;

	public AsynImageLoader(Context context) {
		this.context = context;
		handler = new Handler();
	}

	public void showImageAsyn(final TextView tip, final ImageView imageView, final String url, int defaultResId) {
		imageView.setImageResource(defaultResId);
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				// A failed or cancelled load leaves the default image, the view's click and the
				// tip untouched.
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						// Checked again on the main thread, because cancel may have been set while
						// the download ran.
						if (CheckTools.cancel) {
							return;
						}
						finalBitmap = bitmap;
						imageView.setImageBitmap(bitmap);
						imageView.setEnabled(true);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new LargePicDialog(context, bitmap).show();
							}
						});
						tip.setVisibility(View.VISIBLE);
						CheckTools.picReady = true;
					}
				});
			}
		}.start();
	}

	/**
	 * 先读缓存文件，没有则下载并存入缓存；失败或已取消时返回null
	 */
	private Bitmap loadBitmap(String url) {
		File file = FileUtil.getCacheFile(context, url);
		// An existing file is decoded as is; nothing here expires or refreshes a cached cover.
		if (!file.exists()) {
			if (CheckTools.cancel) {
				return null;
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					// Copies in 4096-byte chunks straight into the cache file, so the image is
					// decoded from disk rather than from memory.
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
					in.close();
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// 下载不完整的文件不留在缓存中
				file.delete();
				return null;
			}
		}
		// decodeFile returns null for a file it cannot decode, which showImageAsyn handles like a
		// failed download.
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public Bitmap getFinalBitmap() {
		return finalBitmap;
	}
}
