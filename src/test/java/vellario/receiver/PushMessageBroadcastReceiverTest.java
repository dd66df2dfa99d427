/*
 * Checks that the push-message receiver is exported and ignores an intent with another action.
 * When its own action is broadcast through the application, it must start PushMessageService only
 * if the current hour of day lies from 9 to 21 inclusive; at other hours no service start is
 * expected.
 */
package vellario.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vellario.service.PushMessageService;

@RunWith(RobolectricTestRunner.class)
public class PushMessageBroadcastReceiverTest {
	@Test
	public void startsTheServiceForItsActionBetween9And21() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// registered with its intent filter's default, so a broadcast from outside the app reaches it
		assertTrue(app.getPackageManager().getReceiverInfo(
				new ComponentName(app, PushMessageBroadcastReceiver.class), 0).exported);
		// Calling onReceive directly with a foreign action must leave the started-service queue
		// empty, so the check after the real broadcast sees only the start that broadcast caused.
		new PushMessageBroadcastReceiver().onReceive(app, new Intent("vellario.receiver.OTHER"));
		assertNull(shadowOf(app).getNextStartedService());

		app.sendBroadcast(new Intent("vellario.receiver.GET_PUSH_MESSAGE_BROADCAST_RECEIVER"));
		// Robolectric queues the broadcast's delivery on the main looper; without idling it, the
		// receiver would not have run yet and the service queue would still be empty.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// the receiver reads the real clock: a daytime run checks the start, a night run the silence
		int hour = new GregorianCalendar().get(Calendar.HOUR_OF_DAY);
		// At 21:59 HOUR_OF_DAY is 21, so a start is expected; at 22:00 it is 22, so none is.
		if (hour >= 9 && hour <= 21) {
			assertEquals(PushMessageService.class.getName(), started.getComponent().getClassName());
		} else {
			assertNull(started);
		}
	}
}
