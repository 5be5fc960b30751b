/*
 * Robolectric tests of push registration. Each test delivers a REGISTRATION intent to C2DMReceiver
 * run as a service and waits until it stops itself. It then checks the user stored by
 * Util.getUserGCM and how many requests the receiver logged. The tests cover the first
 * registration started by Splash, re-registering a key the server still knows, a repeated key, a
 * new key, unregistering, and a server that is down.
 */
package com.welverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.welverel.methods.Util;
import com.welverel.structs.NotifUsuario;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import server.VenueServer;

/** Push registration with the stub server, which is restarted for each test so its ids start at 1. */
@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private Application cx;

	@Before
	public void setUp() {
		VenueServer.stop();
		Pruebas.servidor();
		cx = RuntimeEnvironment.getApplication();
	}

	/** Runs the intent through C2DMReceiver as the device would, until the service has handled it. */
	private void entregar(Intent intent) throws Exception {
		ServiceController<C2DMReceiver> c = Robolectric.buildService(C2DMReceiver.class, intent).create().startCommand(0, 1);
		// startCommand returns before the work is done, so the test polls until the service calls
		// stopSelf and only then destroys it.
		Pruebas.esperar(() -> shadowOf(c.get()).isStoppedBySelf());
		c.destroy();
	}

	private void registrar(String extra, String valor) throws Exception {
		entregar(new Intent(REGISTRATION).setClass(cx, C2DMReceiver.class).putExtra(extra, valor));
	}

	private long peticiones() {
		// Counts receiver log lines starting with "Request:". The tests read this as the number of
		// server calls, so a skipped call shows as an unchanged count.
		return ShadowLog.getLogsForTag(C2DMReceiver.TAG).stream().filter(l -> l.msg.startsWith("Request:")).count();
	}

	@Test
	public void splashRegistersAndStoresTheServersUser() throws Exception {
		Robolectric.buildActivity(Splash.class).setup();
		Intent registro = shadowOf(cx).getNextStartedService();
		assertEquals(C2DMReceiver.class.getName(), registro.getComponent().getClassName());

		entregar(registro);

		NotifUsuario usuario = Util.getUserGCM(cx);
		assertEquals("1", usuario.getIdUsuario());
		// Splash puts the registration_id extra on the intent itself, and the stored key must
		// equal it.
		assertEquals(registro.getStringExtra("registration_id"), usuario.getUserKey());
	}

	@Test
	public void knownKeyUpdateAndBajaBranches() throws Exception {
		registrar("registration_id", "clave1");
		// The app's data is lost; the server still knows clave1 (E200002) and gives back its user.
		cx.getSharedPreferences("REGISTERTOCMS", 0).edit().clear().commit();
		registrar("registration_id", "clave1");
		assertEquals("1", Util.getUserGCM(cx).getIdUsuario());
		assertEquals("clave1", Util.getUserGCM(cx).getUserKey());
		assertEquals(2, peticiones());

		registrar("registration_id", "clave1");
		// The key already stored sends nothing, so the count stays at 2.
		assertEquals(2, peticiones());

		registrar("registration_id", "clave2");
		// A new key sends an update but keeps user 1.
		assertEquals(3, peticiones());
		assertEquals("1", Util.getUserGCM(cx).getIdUsuario());
		assertEquals("clave2", Util.getUserGCM(cx).getUserKey());

		registrar("unregistered", "clave2");
		assertEquals(4, peticiones());
		assertEquals("1", Util.getUserGCM(cx).getIdUsuario());
		// Unregistering keeps the user id but empties the key.
		assertEquals("", Util.getUserGCM(cx).getUserKey());
	}

	@Test
	public void serverDownStoresNothingAndNextCallbackRetries() throws Exception {
		VenueServer.stop();
		try {
			registrar("registration_id", "clave1");
			// With no answer nothing is stored. The finally block restarts the server even if this
			// assert fails.
			assertNull(Util.getUserGCM(cx));
		} finally {
			Pruebas.servidor();
		}
		registrar("registration_id", "clave1");
		assertNotNull(Util.getUserGCM(cx));
		assertEquals("clave1", Util.getUserGCM(cx).getUserKey());
	}
}
