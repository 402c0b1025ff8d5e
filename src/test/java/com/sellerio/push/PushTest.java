/*
 * Tests push scheduling against Robolectric's alarm and notification shadows. Pushes are fed in
 * through the private setPushData, as the native side feeds them, and local time is fixed at 10:00
 * so each delay is known. Alarms are found by request code, which follows the order in which
 * pushes were added. The tests cover pause and resume, the delay rule for each type, time parsing,
 * alarm broadcasts, the midnight clock and silent logging.
 */
package com.sellerio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.sellerio.dmbj.DMKapaiAndroid;
import com.sellerio.dmbj.p360.R;
import com.sellerio.utils.DMBridge;
import com.sellerio.utils.DMNews;
import com.sellerio.utils.DMUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * In milliseconds, HOUR is 3,600,000 and DAY is 86,400,000.
	 */
	static final long HOUR = 60 * 60 * 1000L, DAY = 24 * HOUR;
	private ActivityController<DMKapaiAndroid> game;
	private DMKapaiAndroid activity;
	private long before;

	/** Static state lives from test to test under Robolectric: start each as a new process would. */
	public static void resetSingletons() throws Exception {
		// An array is not matched by the type test below, so it is emptied here.
		PushManager.time_notify = new long[0];
		for (Class<?> c : new Class<?>[] {PushManager.class, PushService.class, PushReceiver.class, DMBridge.class, DMNews.class}) {
			for (Field f : c.getDeclaredFields()) {
				// Only static fields that hold the class's own instance or an activity are nulled.
				// Any other static state keeps its value.
				if (f.getType() == c || f.getType() == Cocos2dxActivity.class) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** A zone whose local time stands at timeOfDay, so the delays can be known to the ms. */
	static TimeZone localTimeAt(final long timeOfDay) {
		return new SimpleTimeZone(0, "at") {
			@Override
			public int getOffset(long date) {
				// The offset is timeOfDay minus the time within the UTC day. For example, with
				// timeOfDay at 10 hours and UTC at 03:00, the offset is 7 hours and local time
				// reads 10:00. Its size stays below DAY, so it fits an int.
				return (int) (timeOfDay - date % DAY);
			}
		};
	}

	/** As the engine's native side calls it through JNI. */
	static void setPushData(String... entry) throws Exception {
		// Reflection is needed because setPushData is not public.
		Method method = PushDataManager.class.getDeclaredMethod("setPushData", Vector.class);
		method.setAccessible(true);
		// The entry holds message, time and type. Reflection wraps anything the method throws in
		// InvocationTargetException.
		method.invoke(null, new Vector<String>(Arrays.asList(entry)));
	}

	@Before
	public void launch() throws Exception {
		resetSingletons();
		// PushDataManager is not in the reset list, so its pushes are cleared here.
		PushDataManager.getInstance().getPushDatas().clear();
		// Set before the activity is built, so every local time read during the test sees 10:00.
		TimeZone.setDefault(localTimeAt(10 * HOUR));
		game = Robolectric.buildActivity(DMKapaiAndroid.class).setup();
		activity = game.get();
		// Taken after setup, so each alarm must trigger between before plus delay and the check
		// time plus delay.
		before = System.currentTimeMillis();
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	private ScheduledAlarm alarm(int requestCode) {
		for (ScheduledAlarm alarm : alarms()) {
			if (shadowOf(alarm.operation).getRequestCode() == requestCode) return alarm;
		}
		throw new AssertionError("no alarm " + requestCode);
	}

	private void assertAlarm(int requestCode, long delay, long period) {
		ScheduledAlarm alarm = alarm(requestCode);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(period, alarm.interval);
		// The bounds absorb the milliseconds that pass between taking before and this check.
		assertTrue(alarm.triggerAtTime >= before + delay && alarm.triggerAtTime <= System.currentTimeMillis() + delay);
	}

	private List<Notification> fire(Intent intent) {
		activity.sendBroadcast(intent);
		// The broadcast is delivered only when the looper idles. The list holds every notification
		// posted so far.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void leavingTheGameSchedulesReturningCancelsAndAnAlarmNotifies() throws Exception {
		// At 10:00 the next 08:00 is 22 hours away, repeating daily. The type 2 push with "2"
		// fires in two days and repeats every two days.
		setPushData("daily", "08:00:00", "1");
		setPushData("in two days", "2", "2");
		game.pause();
		// Pausing starts a service. The test builds it from that intent, and its start command
		// sets the alarms.
		Intent started = shadowOf(activity).getNextStartedService();
		Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
		assertEquals(2, alarms().size());
		assertAlarm(0, 22 * HOUR, DAY);
		assertAlarm(1, 2 * DAY, 2 * DAY);

		Notification notification = fire(shadowOf(alarm(0).operation).getSavedIntent()).get(0);
		assertEquals("daily", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon, notification.icon);
		assertEquals(DMKapaiAndroid.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// Resuming cancels every alarm.
		game.resume();
		assertTrue(alarms().isEmpty());

		// Here the service starts with no intent, no pushes and no activity, and then the activity
		// comes back. The test only requires that neither step throws.
		resetSingletons(); // killed in the background, the started service comes back in a new process
		PushDataManager.getInstance().getPushDatas().clear();
		Robolectric.buildService(PushService.class).create().startCommand(0, 2);
		Robolectric.buildActivity(DMKapaiAndroid.class).setup(); // and the player comes back
	}

	@Test
	public void runDelaysEachPushToItsNextTime() throws Exception {
		// At 10:00: 08:00 has passed and so is 22 hours ahead, 12:30 is 2.5 hours ahead, and 10:00
		// itself waits a full day rather than zero. "3" with type 2 gives a three-day delay and
		// interval.
		setPushData("passed", "08:00:00", "1");
		setPushData("ahead", "12:30:00", "1");
		setPushData("now", "10:00:00", "1");
		setPushData("in three days", "3", "2");
		PushManager.getInstance(activity).run();
		assertAlarm(0, 22 * HOUR, DAY);
		assertAlarm(1, 2 * HOUR + HOUR / 2, DAY);
		assertAlarm(2, DAY, DAY);
		assertAlarm(3, 3 * DAY, 3 * DAY);

		// Cancelling request code 1 removes only that alarm.
		PushManager.getInstance(activity).cancelPushByRequestCode(1);
		assertEquals(3, alarms().size());
		PushManager.getInstance(activity).cancelAllPush();
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void setPushDataReadsTheTimeByType() throws Exception {
		// 08:30:00 parses to (8*60+30)*60*1000 = 30,600,000 ms. "30" with type 2 gives 30 days.
		// Type 3 keeps a time of 0. "08:30" lacks seconds, throws, and is not added.
		setPushData("daily", "08:30:00", "1");
		setPushData("monthly", "30", "2");
		setPushData("other", "08:30:00", "3");
		InvocationTargetException bad = assertThrows(InvocationTargetException.class,
				() -> setPushData("bad", "08:30", "1"));
		assertTrue(bad.getCause() instanceof ArrayIndexOutOfBoundsException);

		Vector<PushData> datas = PushDataManager.getInstance().getPushDatas();
		assertEquals(3, datas.size());
		assertEquals(30600000L, datas.get(0).getTime());
		assertEquals(30 * DAY, datas.get(1).getTime());
		assertEquals(0, datas.get(2).getTime());
		assertEquals(3, datas.get(2).getType());
	}

	@Test
	public void anAlarmWithoutMessageShowsTheDefaultAndOnlyTypeTwoCancelsItself() throws Exception {
		// An intent without a message still posts a notification with the default text.
		List<Notification> shown = fire(new Intent(activity, PushReceiver.class));
		assertTrue(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("新的战国帛书残卷"));

		setPushData("daily", "08:00:00", "1");
		setPushData("in a day", "1", "2");
		PushManager.getInstance(activity).run();
		// The type 1 alarm fires while the activity exists. After the reset, the type 2 alarm
		// fires with none, and only alarm 0 remains.
		fire(shadowOf(alarm(0).operation).getSavedIntent());
		resetSingletons(); // the type 2 alarm comes to a process started for it, with no activity
		fire(shadowOf(alarm(1).operation).getSavedIntent());
		assertEquals(1, alarms().size());
		alarm(0);
	}

	@Test
	public void curDayTimestampCountsFromLocalMidnight() {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		// Adding DAY before the modulo keeps delta small even if midnight passes between the two
		// reads. One second of difference is allowed.
		long expected = (System.currentTimeMillis() + 8 * HOUR) % DAY;
		long delta = (DMUtils.getInstance().getCurDayTimestamp() - expected + DAY) % DAY;
		assertTrue(delta < 1000);
	}

	@Test
	public void logStaysOff() throws Exception {
		setPushData("daily", "08:00:00", "1");
		PushDataManager.getInstance().printMsg();
		assertTrue(ShadowLog.getLogsForTag("PushDataManager").isEmpty());
		// Both tag forms are checked: the simple name and the class's toString, which starts with
		// "class ".
		assertTrue(ShadowLog.getLogsForTag(PushDataManager.class.toString()).isEmpty());
	}
}
