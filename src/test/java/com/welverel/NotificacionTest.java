/*
 * Drives C2DMReceiver as a started service with push RECEIVE intents under Robolectric, then
 * inspects the notifications it posts through the shadow NotificationManager. The helper mensaje
 * builds the intent, starts the service, waits until the service stops itself, destroys it and
 * reads back the notification stored under the expected id. Every test therefore depends on the
 * receiver numbering its notifications from the stored "notificationID" counter. The tests check
 * the text shown, the activity a tap opens, that two pending intents stay independent, and how the
 * counter wraps.
 */
package com.welverel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welverel.methods.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** Pushed messages, delivered to C2DMReceiver as RECEIVE intents, and the notifications they post. */
@RunWith(RobolectricTestRunner.class)
public class NotificacionTest {

	/**
	 * The application context, shared with Prefs and used to resolve strings.
	 */
	private Application cx;
	/**
	 * Shadow of the real notification service, captured once per test so every lookup sees what
	 * the receiver posted.
	 */
	private ShadowNotificationManager nm;

	@Before
	public void setUp() {
		cx = RuntimeEnvironment.getApplication();
		// Taken after the application exists; the cast is needed because getSystemService returns
		// Object.
		nm = shadowOf((NotificationManager) cx.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Delivers a message and returns the notification posted with the given id. */
	private Notification mensaje(String texto, String titulo, String extra, int id) throws Exception {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(cx, C2DMReceiver.class)
				.putExtra("data.", texto).putExtra("title.", titulo).putExtra("extra.", extra);
		// The receiver does its work off the main thread, so returning here does not mean a
		// notification was posted yet.
		ServiceController<C2DMReceiver> c = Robolectric.buildService(C2DMReceiver.class, intent).create().startCommand(0, 1);
		// Waiting for stopSelf is what guarantees the notification exists before getNotification
		// reads it.
		Pruebas.esperar(() -> shadowOf(c.get()).isStoppedBySelf());
		c.destroy();
		return nm.getNotification(id);
	}

	private static Intent destino(Notification n) {
		// The intent wrapped in the PendingIntent is read without sending it, so its component and
		// extras can be asserted directly.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void messagePostsNotificationThatOpensTheApp() throws Exception {
		// With fresh preferences the first message takes id 0; an empty JSON extra names no
		// activity, so the tap falls back to Splash.
		Notification n = mensaje("Fiesta esta noche", "Aviso", "{}", 0);
		assertEquals(cx.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
		assertEquals("Fiesta esta noche", shadowOf(n).getContentText().toString());
		Intent i = destino(n);
		assertEquals(Splash.class.getName(), i.getComponent().getClassName());
		assertEquals("Fiesta esta noche", i.getStringExtra("notif_mensaje"));
		assertEquals("Aviso", i.getStringExtra("notif_titulo"));

		// The counter has advanced to 1; extras naming a package and an activity redirect the tap
		// to MainMenu.
		n = mensaje("Menu", "Aviso", "{\"GCM_Extras_MainPackage\":\"com.welverel\",\"GCM_Extras_MainActivity\":\"MainMenu\"}", 1);
		assertEquals(MainMenu.class.getName(), destino(n).getComponent().getClassName());

		// Malformed JSON in the extra is tolerated: the tap still goes to Splash and still carries
		// the message.
		n = mensaje("Roto", "Aviso", "{no es json", 2);
		assertEquals(Splash.class.getName(), destino(n).getComponent().getClassName());
		assertEquals("Roto", destino(n).getStringExtra("notif_mensaje"));
	}

	@Test
	public void tappingOneNotificationLeavesTheOtherWorking() throws Exception {
		Notification a = mensaje("A", "t", "{}", 0), b = mensaje("B", "t", "{}", 1);
		// Each send starts one activity, so the two started intents are read back in order.
		a.contentIntent.send();
		b.contentIntent.send();
		assertEquals(Splash.class.getName(), shadowOf(cx).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Splash.class.getName(), shadowOf(cx).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notificationIdWrapsAfter31() throws Exception {
		// The counter is preset to 31, so the next message takes id 31, the stored value wraps to
		// 0, the following message takes 0 and the counter moves to 1.
		Prefs.get(cx).edit().putInt("notificationID", 31).commit();

		assertEquals("A", shadowOf(mensaje("A", "t", "{}", 31)).getContentText().toString());
		assertEquals(0, Prefs.get(cx).getInt("notificationID", -1));
		assertEquals("B", shadowOf(mensaje("B", "t", "{}", 0)).getContentText().toString());
		assertEquals(1, Prefs.get(cx).getInt("notificationID", -1));
		// Two notifications remain, so the one posted with id 0 did not replace the one with id
		// 31.
		assertEquals(2, nm.size());
	}
}
