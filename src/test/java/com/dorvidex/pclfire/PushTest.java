/*
 * Tests push messages and the upload of the device token. push() plays GCM delivery by hand. The
 * receiver gets a RECEIVE intent with business_id, title and message extras and must start
 * GcmIntentService; that service is then created and run on the same intent. The tests check that
 * a started app uploads a non-empty token with loginId "-1", that a message for business 1001
 * becomes a notification and then an alert on resume, and that a message for another business is
 * dropped. clearMessages resets the static notificationMessages after each test, so no message
 * carries over into the next one.
 */
package com.dorvidex.pclfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

public class PushTest extends AppTest {

	@After
	public void clearMessages() {
		MainFragmentActivity.notificationMessages = null;
	}

	/** Delivers a pushed message as GCM does: to the receiver, which hands it to the service. */
	private void push(String businessId, String message) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("business_id", businessId);
		intent.putExtra("title", "Demo Expo");
		intent.putExtra("message", message);
		new GcmBroadcastReceiver().onReceive(app, intent);
		Intent started = shadowOf(app).getNextStartedService();
		// The test fails unless the intent the receiver started names the GCM service class.
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started).create().get();
		// create() only builds the service, so the intent is handled by calling onHandleIntent
		// directly.
		service.onHandleIntent(started);
	}

	private NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void resumeUploadsTheDeviceToken() {
		start();
		waitFor(() -> BackendServer.devices.values().stream().anyMatch(d -> d.has("token")));
		JsonObject device = BackendServer.devices.values().stream().filter(d -> d.has("token")).findFirst().get();
		assertFalse(device.get("token").getAsString().isEmpty());
		assertEquals("-1", device.get("loginId").getAsString());
	}

	@Test
	public void messageForThisBusinessIsNotifiedAndShownOnResume() {
		start();
		push("1001", "Doors open at 9");
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Demo Expo", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Doors open at 9", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// On resume, the stored message is shown as an alert.
		controller.pause().resume();
		idle();
		assertEquals("Doors open at 9", alert());
	}

	@Test
	public void messageForAnotherBusinessIsIgnored() {
		start();
		push("2002", "Not for us");
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		controller.pause().resume();
		idle();
		assertFalse(alert().contains("Not for us"));
	}
}
