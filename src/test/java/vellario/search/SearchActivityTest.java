/*
 * Drives SearchActivity through its submit button. With an empty search field it must show the
 * warning toast and open nothing. After choosing the third entry of the way spinner and the fourth
 * of the library spinner and typing a keyword, it must start ListPageActivity carrying the chosen
 * way, library, keyword and the way's label as extras.
 */
package vellario.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vellario.libsys.R;
import vellario.list.ListPageActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	@Test
	public void emptyFieldWarnsAndASearchOpensTheResults() {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		a.findViewById(R.id.submit).performClick();
		assertEquals(a.getString(R.string.warning), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		((Spinner) a.findViewById(R.id.sp_way)).setSelection(2);
		((Spinner) a.findViewById(R.id.sp_lib)).setSelection(3);
		// Idling lets any selection callbacks posted to the main looper run before the submit
		// click reads the spinners.
		shadowOf(Looper.getMainLooper()).idle();
		EditText edit = (EditText) a.findViewById(R.id.at_search_edit);
		edit.setText("java");
		// Makes getCurrentFocus return the search field while the click is handled.
		shadowOf(a).setCurrentFocus(edit);
		a.findViewById(R.id.submit).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ListPageActivity.class.getName(), next.getComponent().getClassName());
		// Index 2 of sp_way is the title search; its value ends with the label 题名, which also
		// comes back as the Selected extra.
		assertEquals("TI^TITLE^SERIES^Title Processing^题名", next.getStringExtra("Way"));
		assertEquals("中文期刊", next.getStringExtra("Lib"));
		assertEquals("java", next.getStringExtra("KeyWords"));
		assertEquals("题名", next.getStringExtra("Selected"));
	}
}
