/*
 * Robolectric tests of the Events screen against the local venue server. They cover the paged list
 * with its more button, a row tap that opens EventResult, the error dialog when the server is
 * down, and the robapáginas-then-banner sequence on a first visit. setUp calls Pruebas.servidor()
 * before every test. eventos() marks the section as visited first, so the list arrives without
 * Robapaginas; only the last test builds Events without that mark. Each test destroys its
 * controller at the end.
 */
package com.welverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.welverel.methods.kapitalUtil;
import com.welverel.structs.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	@Before
	public void setUp() {
		// Runs before each test so Events always has the server to load from, even after
		// errorDelServidor stopped it.
		Pruebas.servidor();
	}

	/** Events on a later visit (section already marked), so no robapáginas comes with the list. */
	static ActivityController<Events> eventos() {
		// The mark must be written before setup(); otherwise the activity would see a first visit
		// and start Robapaginas ahead of the list.
		kapitalUtil.putSeccionAccedida(RuntimeEnvironment.getApplication(), "Eventos");
		return Robolectric.buildActivity(Events.class).setup();
	}

	@Test
	public void listaPaginada() throws Exception {
		ActivityController<Events> c = eventos();
		GridView grid = c.get().findViewById(R.id.iGV_Eve_lista);
		View mas = c.get().findViewById(R.id.iB_Eve_Mas);
		// The grid fills asynchronously, so the assertions wait for the first row instead of
		// reading right after setup.
		Pruebas.esperar(() -> grid.getChildCount() > 0);
		// The first page holds ten events.
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals("Evento 1", ((TextView) grid.getChildAt(0).findViewById(R.id.iTV_Eve_titulo)).getText());
		assertEquals("02-12-2026", ((TextView) grid.getChildAt(0).findViewById(R.id.iTV_Eve_fecha)).getText());
		assertEquals(View.VISIBLE, mas.getVisibility());

		// One click appends the next page; this server has only one more event, so the count goes
		// from 10 to 11.
		mas.performClick();
		Pruebas.esperar(() -> grid.getAdapter().getCount() == 11);
		assertEquals("Evento 11", ((Item) grid.getAdapter().getItem(10)).getTitle());
		// The next page (12 to 21) is empty: the button goes.
		mas.performClick();
		Pruebas.esperar(() -> mas.getVisibility() == View.GONE);
		assertEquals(11, grid.getAdapter().getCount());
		c.destroy();
	}

	@Test
	public void filaAbreElDetalle() throws Exception {
		ActivityController<Events> c = eventos();
		Events act = c.get();
		// Set to 1 before the tap, so the later assertions show that opening the detail resets
		// this index to 0 and stores the tapped row through getIndexEve.
		kapitalUtil.putIndexCaraEve(act, 1);
		GridView grid = act.findViewById(R.id.iGV_Eve_lista);
		Pruebas.esperar(() -> grid.getChildCount() > 1);
		// Position 1 is the second row, so the Feed sent to EventResult must hold "Evento 2" at
		// index 1.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Pruebas.esperar(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
		IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(EventResult.class.getName(), r.intent.getComponent().getClassName());
		assertEquals("Evento 2", ((Feed) r.intent.getParcelableExtra("com.welverel.structs.Feed")).get(1).getTitle());
		assertEquals(1, kapitalUtil.getIndexEve(act));
		assertEquals(0, kapitalUtil.getIndexCaraEve(act));
		c.destroy();
	}

	@Test
	public void errorDelServidor() throws Exception {
		// Stopping the server makes the first load fail; the finally block calls
		// Pruebas.servidor() so later tests are not left without it.
		server.VenueServer.stop();
		try {
			ActivityController<Events> c = eventos();
			Pruebas.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(c.get().getString(R.string.MsgErr_Title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
			c.destroy();
		} finally {
			Pruebas.servidor();
		}
	}

	@Test
	public void robapaginasEnLaPrimeraVisitaYLuegoBanner() throws Exception {
		// Built without putSeccionAccedida, so this is a first visit and Events starts Robapaginas
		// for result.
		ActivityController<Events> c = Robolectric.buildActivity(Events.class).setup();
		Events act = c.get();
		Pruebas.esperar(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
		IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Robapaginas.class.getName(), r.intent.getComponent().getClassName());
		// Events uses request code 10 for Robapaginas; receiveResult below answers that request.
		assertEquals(10, r.requestCode);

		// Robapaginas, built from the feed under "com.fabrik.structs.Feed", shows the saved
		// picture (b.png, 30x40) and closes after its 5 s.
		Activity roba = Robolectric.buildActivity(Robapaginas.class, r.intent).setup().get();
		ImageButton anuncio = roba.findViewById(R.id.iV_RobaPaginas);
		assertEquals(30, ((BitmapDrawable) anuncio.getDrawable()).getBitmap().getWidth());
		// 4.9 s of main-looper time leave Robapaginas open and 0.1 s more close it, which pins its
		// timeout at 5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertFalse(roba.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(roba.isFinishing());

		ImageButton banner = act.findViewById(R.id.iV_Eve_BN);
		// The banner stays hidden while Robapaginas is out and is loaded only once its result
		// comes back, even a cancelled one.
		assertEquals(View.GONE, banner.getVisibility());
		shadowOf(act).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		Pruebas.esperar(() -> banner.getDrawable() != null);
		assertEquals(View.VISIBLE, banner.getVisibility());
		c.destroy();

		// A later visit goes to the banner straight away.
		ActivityController<Events> c2 = Robolectric.buildActivity(Events.class).setup();
		ImageButton banner2 = c2.get().findViewById(R.id.iV_Eve_BN);
		Pruebas.esperar(() -> banner2.getVisibility() == View.VISIBLE);
		// The first visit marked the section, so this time no activity is started for result.
		assertNull(shadowOf(c2.get()).getNextStartedActivityForResult());
		c2.destroy();
	}
}
