/*
 * Robolectric tests for SystemNotificationService, a notification listener, and for
 * ApplicationUtils.isMessage. Notifications are added through the listener shadow and then passed
 * to onNotificationPosted by hand. Requests are sent to the service as broadcasts and delivered by
 * idling the main looper. The service's outgoing broadcasts are read back from the application
 * shadow, and its static lookups are queried directly.
 */
package com.velrito.mini.keyguard.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.velrito.mini.utils.ApplicationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemNotificationServiceTest {

	private Application app;
	private SystemNotificationService service;
	private ShadowNotificationListenerService system;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A fresh service per test; the tests also read its static lookups, which hold what
		// earlier posts reported.
		service = Robolectric.setupService(SystemNotificationService.class);
		system = shadowOf(service);
	}

	private Notification notification(String title, long when, boolean ongoing) {
		return new Notification.Builder(app).setContentTitle(title).setWhen(when).setOngoing(ongoing).build();
	}

	/** The system posts n as pkg's notification id. */
	private StatusBarNotification post(String pkg, int id, Notification n) {
		// The shadow only records the notification, so the matching StatusBarNotification is found
		// by key and handed to the service as the system would hand it.
		String key = system.addActiveNotification(pkg, id, n);
		for (StatusBarNotification sbn : service.getActiveNotifications()) {
			if (sbn.getKey().equals(key)) {
				service.onNotificationPosted(sbn);
				return sbn;
			}
		}
		// Fails with the key if the shadow did not list the notification it just added.
		throw new AssertionError(key);
	}

	private List<Intent> sent(String action) {
		List<Intent> out = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				out.add(i);
			}
		}
		return out;
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Idling lets the service's receiver handle the broadcast before the test checks its
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void postedMessageIsBroadcastAndCounted() {
		StatusBarNotification sbn = post("com.chat", 1, notification("hi", 1000, false));
		// An ongoing notification still counts for hasNotification, but it produces no received
		// broadcast; only the chat one does.
		post("com.player", 2, notification("song", 2000, true));
		assertTrue(SystemNotificationService.hasNotification("com.chat"));
		assertTrue(SystemNotificationService.hasNotification("com.player"));
		assertFalse(SystemNotificationService.hasNotification("com.none"));
		List<Intent> received = sent("com.velrito.mini.notification.received");
		assertEquals(1, received.size());
		// The received broadcast is limited to this app's own package.
		assertEquals(app.getPackageName(), received.get(0).getPackage());
		assertEquals(sbn.getKey(), ((StatusBarNotification) received.get(0).getParcelableExtra("notification")).getKey());
	}

	@Test
	public void getAllListsMessagesNewestFirst() {
		long now = System.currentTimeMillis();
		StatusBarNotification first = post("com.chat", 1, notification("first", now, false));
		post("com.player", 2, notification("song", now + 500, true));
		StatusBarNotification second = post("com.mail", 3, notification("second", now + 1000, false));
		send(new Intent(SystemNotificationService.ACTION_NOTIFICATION_GET_ALL));
		assertEquals(1, sent("com.velrito.mini.notification.send_all").size());
		List<StatusBarNotification> list = SystemNotificationService.getMessageNotifications();
		// The ongoing player notification is left out, and the two messages come newest first by
		// their when time.
		assertEquals(2, list.size());
		assertEquals(second.getKey(), list.get(0).getKey());
		assertEquals(first.getKey(), list.get(1).getKey());
	}

	@Test
	public void cancelOneAndList() {
		StatusBarNotification a = post("com.chat", 1, notification("a", 1, false));
		StatusBarNotification b = post("com.mail", 2, notification("b", 2, false));
		StatusBarNotification c = post("com.sms", 3, notification("c", 3, false));
		// A single cancel carries the StatusBarNotification under the "notification" extra; a list
		// cancel uses EXTRA_NOTIFICATION_LIST.
		send(new Intent(SystemNotificationService.ACTION_NOTIFICATION_CANCEL_ONE).putExtra("notification", b));
		assertEquals(2, service.getActiveNotifications().length);
		send(new Intent(SystemNotificationService.ACTION_NOTIFICATION_CANCEL_LIST).putParcelableArrayListExtra(
				SystemNotificationService.EXTRA_NOTIFICATION_LIST, new ArrayList<>(Arrays.asList(a, c))));
		assertEquals(0, service.getActiveNotifications().length);
	}

	@Test
	public void messageRule() {
		assertTrue(ApplicationUtils.isMessage(notification("t", 1, false), "com.chat"));
		// Content text alone is enough to count as a message; having neither a title nor text is
		// not.
		assertTrue(ApplicationUtils.isMessage(new Notification.Builder(app).setContentText("x").build(), "com.chat"));
		// Ongoing notifications, FLAG_NO_CLEAR notifications and the app's own package are all
		// excluded.
		assertFalse(ApplicationUtils.isMessage(notification("t", 1, true), "com.chat"));
		Notification noClear = notification("t", 1, false);
		noClear.flags |= Notification.FLAG_NO_CLEAR;
		assertFalse(ApplicationUtils.isMessage(noClear, "com.chat"));
		assertFalse(ApplicationUtils.isMessage(new Notification.Builder(app).build(), "com.chat"));
		assertFalse(ApplicationUtils.isMessage(notification("t", 1, false), app.getPackageName()));
	}
}
