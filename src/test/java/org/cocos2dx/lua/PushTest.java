/*
 * Schedules a push through LuaJavaFunc.push, then replays the alarm by starting PushService with
 * the alarm's saved intent, once with the activity paused and once with it resumed. Only the
 * paused run may post the notification, whose id, title and text come from the push arguments.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lua.luaJavaFunc.LuaJavaFunc;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void pushShowsOnlyWhileTheGameIsInBackground() throws InterruptedException {
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity activity = app.get();
		LuaJavaFunc.getVersionString(); // Lua has loaded
		long now = System.currentTimeMillis();
		// Arguments: ticker, title, text, notification id 99 and a delay of 60 seconds.
		LuaJavaFunc.push("ticker", "Energy is full", "Come back and play", 99, 60);

		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// The trigger time must be 60000 ms after now, give or take a second for the time the call
		// took.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 1000);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(nm);
		app.pause(); // game in background
		// Robolectric does not fire alarms, so the service is started here with the same intent.
		Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
		// Waits up to 2 seconds (100 rounds of 20 ms) for notification 99 to appear.
		for (int i = 0; i < 100 && notifications.getNotification(99) == null; i++) {
			Thread.sleep(20);
		}
		Notification shown = notifications.getNotification(99);
		assertEquals("Energy is full", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back and play", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Cleared first, so the size check below counts only what the second start posts.
		nm.cancelAll();
		app.resume(); // game in front again
		Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
		assertEquals(0, notifications.size());
	}
}
