/*
 * Checks ShareDialog's two buttons. The Renren button hands the stub Renren the cache file for the
 * cover URL and the title wrapped in # signs as caption, then closes the dialog. The Weibo button,
 * on a fresh dialog with its own Renren, only has to close it.
 */
package vellario.widget;

import static org.junit.Assert.*;

import android.app.Activity;

import com.renren.api.connect.android.Renren;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vellario.imageLoader.FileUtil;
import vellario.libsys.R;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
	@Test
	public void renrenHandsPictureAndTextOnWeiboCloses() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Renren renren = new Renren("k", "s", "i", a);
		String url = "http://img.douban.example/cover_1040011.png";
		ShareDialog d = new ShareDialog(a, renren, url, "程序设计思想");
		d.show();
		d.findViewById(R.id.share2renren).performClick();
		// The expected file is computed from the same activity and URL the dialog was given, so
		// the dialog must publish that file rather than the URL itself.
		assertEquals(FileUtil.getCacheFile(a, url), renren.getPublishedPhoto());
		assertEquals("#程序设计思想#", renren.getPublishedCaption());
		assertFalse(d.isShowing());

		ShareDialog w = new ShareDialog(a, new Renren("k", "s", "i", a), url, "x");
		w.show();
		w.findViewById(R.id.share2weibo).performClick();
		assertFalse(w.isShowing());
	}
}
