/*
 * Launches the activity and checks that onCreate published it, logged the launch event through the
 * Adjust stub and started battery monitoring, and that pause and resume reach tracking in order.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void launchStartsTrackingAndBatteryMonitoring() {
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();

		assertSame(app.get(), AppActivity.appActivity);
		assertTrue(Logs.of("Adjust").contains("trackEvent token=YOUR_LAUNCH_EVENT_TOKEN"));

		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 60));
		// Runs the main looper, so the broadcast reaches the receiver before the level is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Level over scale as a percentage: 30 of 60 gives 50.
		assertEquals(50, NetBatteryUtil.getBatteryLevel());

		app.pause().resume();
		// setup() already resumed once, so the log ends with that onResume, followed by the pair
		// added here.
		assertTrue(Logs.of("Adjust").endsWith("onResume\nonPause\nonResume\n"));
	}
}
