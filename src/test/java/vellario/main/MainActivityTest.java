/*
 * Robolectric tests of the home screen: the six grid entries and the title-bar search action each
 * start their screen, the update check runs at launch only when start_update_remind is on, and the
 * back key asks for a second press. The tests set the update.version system property to make a
 * newer version appear; without it the check answers with a toast, with it a dialog shows the
 * version. The property is cleared in finally so it cannot leak into later tests.
 */
package vellario.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vellario.account.LoginActivity;
import vellario.favorites.FavoritesActivity;
import vellario.history.HistoryActivity;
import vellario.isbn.CaptureActivity;
import vellario.libsys.R;
import vellario.more.MoreActivity;
import vellario.search.SearchActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Takes the next started intent off Robolectric's queue, so each click must be checked before
	 * the next one.
	 */
	private static String started(MainActivity main) {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void gridItemsAndTitleActionOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.main_gridview);
		Class<?>[] screens = { LoginActivity.class, SearchActivity.class, FavoritesActivity.class,
				CaptureActivity.class, HistoryActivity.class, MoreActivity.class };
		String[] labels = { "我的帐户", "馆藏查询", "我的收藏", "条码扫描", "扫描记录", "更多" };
		assertEquals(6, grid.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			// Builds each grid item fresh; position i must match labels[i] and screens[i] in the
			// same order.
			ViewGroup item = (ViewGroup) grid.getAdapter().getView(i, null, grid);
			assertEquals(labels[i], ((TextView) item.findViewById(R.id.ItemText)).getText().toString());
			grid.performItemClick(item, i, i);
			assertEquals(screens[i].getName(), started(main));
		}

		// The third child of the action bar holds the title actions; its first opens search.
		ViewGroup actions = (ViewGroup) ((ViewGroup) main.findViewById(R.id.actionbar)).getChildAt(2);
		actions.getChildAt(0).performClick();
		assertEquals(SearchActivity.class.getName(), started(main));
	}

	@Test
	public void updateCheckRunsAtStartWhenRemindOn() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("start_update_remind", true).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Remind on with no newer version gives the no-update toast; a second launch with 2.2 set
		// shows the version dialog instead.
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
		try {
			System.setProperty("update.version", "2.2");
			Robolectric.buildActivity(MainActivity.class).setup();
			assertEquals("最新版本：2.2",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			System.clearProperty("update.version");
		}
	}

	@Test
	public void firstBackAsksForASecond() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(ShadowToast.getTextOfLatestToast()); // update reminder off: no check
		// The second press within 2 s calls System.exit(0), so only the first is pressed here.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
