/*
 * Starts the stub server, launches whatever activity the package manager names as the launcher for
 * the app package, and prints that activity's visible texts. It then pumps the main looper until
 * the splash starts its next activity, and builds and prints that one too. The splash has to run
 * its own timing before the second activity exists, so the test polls with Wait.until instead of
 * idling once. Both screens get a fixed 480 by 800 layout before printing.
 */
package vellario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * The launcher (README: "Start"): starts the server stand-ins, the manifest's launcher activity, lets
 * the splash run out and prints what the screen it lands on shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("vellario.libsys");
		// The class comes from the launch intent's component, so the test follows the launcher the
		// manifest declares and names no class itself.
		final Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		print(splash);
		final Intent[] next = new Intent[1];
		// The lambda stores into a one-element array because it cannot assign a captured local.
		// getNextStartedActivity removes the intent it returns, so the value from the successful
		// read has to be kept.
		Wait.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		print(Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
				.asSubclass(Activity.class), next[0]).setup().get());
		server.stop();
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		// An exact measure followed by layout gives views their sizes, as they would have on
		// screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		print(root);
	}

	/**
	 * Walks the tree depth first and skips a hidden view together with its whole subtree. It
	 * prints every TextView with non-empty text, and buttons and edit texts count because they are
	 * subclasses.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
