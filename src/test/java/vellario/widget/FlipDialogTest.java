/*
 * Shows a FlipDialog built with the arguments 2 and 5, whose page callback appends to a list. Its
 * OK button must reject out-of-range input with a range toast while staying open, and must pass a
 * valid page exactly once and then close.
 */
package vellario.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vellario.libsys.R;

@RunWith(RobolectricTestRunner.class)
public class FlipDialogTest {
	@Test
	public void okPassesOnOnlyAPageWithinTheRange() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<Integer> pages = new ArrayList<Integer>();
		FlipDialog d = new FlipDialog(a, pages::add, 2, 5);
		d.show();
		EditText edit = (EditText) d.findViewById(R.id.flip_dialog_edit);
		// "12345678901" is too large for an int, and 9 fits in an int but lies above 5; both must
		// give the same range toast and leave the dialog open.
		for (String text : new String[] { "12345678901", "9" }) {
			edit.setText(text);
			d.findViewById(R.id.flip_dialog_btnOk).performClick();
			assertEquals("输入范围：1~5", ShadowToast.getTextOfLatestToast());
			assertTrue(d.isShowing());
		}
		edit.setText("4");
		d.findViewById(R.id.flip_dialog_btnOk).performClick();
		// The list holds only 4, so the rejected inputs reached the callback not at all.
		assertEquals(Integer.valueOf(4), pages.get(0));
		assertEquals(1, pages.size());
		assertFalse(d.isShowing());
	}
}
