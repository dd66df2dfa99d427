/*
 * Test helper that drains the main looper and checks a condition every 20 ms, throwing an
 * AssertionError once 15 seconds pass. untilThreadsEnd reuses it with a condition over every live
 * thread.
 */
package vellario;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until a condition that background threads bring about holds. */
public final class Wait {
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling before each check lets callbacks that worker threads posted run first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until no thread of owner's inner classes (its workers, timers) is alive. */
	public static void untilThreadsEnd(Class<?> owner) throws Exception {
		// Matches threads by class name prefix, so a thread of class Foo$1 counts for owner Foo.
		until(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(owner.getName() + "$")));
	}
}
