/*
 * Tests the Videos list screen against the stub server: the first page and its "more" button,
 * leaving while the banner downloads, and playback followed by the send menu. The static helpers
 * abrir, reproducir and verYVolver chain these steps and can be reused by other tests; verYVolver
 * returns a cancelled result for the playback intent and waits for the send menu's E-mail entry.
 * After each test cerrar hides the CustomMenu popup so no menu carries into the next test.
 */
package com.welverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.util.CustomMenu;
import com.welverel.methods.kapitalUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	/** Videos as the media popup opens it, with its first page loaded. */
	static Videos abrir() throws Exception {
		Pruebas.servidor();
		Videos v = Robolectric.buildActivity(Videos.class).setup().get();
		// The list adapter is only set once the first page has arrived.
		Pruebas.esperar(() -> v.getListAdapter() != null);
		return v;
	}

	/** Taps the video at pos and returns the playback intent it starts. */
	static Intent reproducir(Videos v, int pos) throws Exception {
		// Clicks position pos without a view and with id 0.
		v.getListView().performItemClick(null, pos, 0);
		return EnvioTest.siguiente(v, Intent.ACTION_VIEW);
	}

	/** Plays the video at pos, comes back from playback and waits for the send menu. */
	static void verYVolver(Videos v, int pos) throws Exception {
		// RESULT_CANCELED with no data is what the screen receives after browser playback.
		shadowOf(v).receiveResult(reproducir(v, pos), Activity.RESULT_CANCELED, null);
		Pruebas.esperar(() -> EnvioTest.entrada("E-mail") != null);
	}

	private static String titulo(ListView lista, int pos, int id) {
		// The row is inflated fresh with getView(pos, null, lista); the result is null when the
		// row's layout lacks that id, which is how rows using different title views are told
		// apart.
		TextView t = lista.getAdapter().getView(pos, null, lista).findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	@After
	public void cerrar() {
		CustomMenu.hide();
	}

	@Test
	public void firstPageThenMore() throws Exception {
		ListView lista = abrir().getListView();
		// The first page holds 10 rows; row 0 shows its title in iTV_Vid_tituloDest and row 1 in
		// iTV_Vid_titulo.
		assertEquals(10, lista.getAdapter().getCount());
		assertEquals("Vídeo 1", titulo(lista, 0, R.id.iTV_Vid_tituloDest));
		assertEquals(null, titulo(lista, 1, R.id.iTV_Vid_tituloDest));
		assertEquals("Vídeo 2", titulo(lista, 1, R.id.iTV_Vid_titulo));

		View mas = lista.getRootView().findViewById(R.id.iB_Vid_Mas);
		assertEquals(View.VISIBLE, mas.getVisibility());
		mas.performClick();
		// Exactly one more row arrives, so the test data holds 11 videos.
		Pruebas.esperar(() -> lista.getAdapter().getCount() == 11);
		assertEquals("Vídeo 11", titulo(lista, 10, R.id.iTV_Vid_titulo));
	}

	/** Whether the timer still takes tasks, that is, it was not cancelled. */
	private static boolean activo(Timer t) {
		try {
			// java.util.Timer.schedule throws IllegalStateException on a cancelled timer, so a
			// successful schedule shows the timer was live; the 60 s delay keeps the empty task
			// from running before cancel.
			t.schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			// Cancelling here means a live timer is also stopped by this check.
			t.cancel();
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/** Whether a download thread of the screen is still alive. */
	private static boolean descargando() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(Videos.class.getName() + "$"))
				return true;
		return false;
	}

	@Test
	public void leavingWhileTheBannerDownloadsLeavesNoTimerRunning() throws Exception {
		Pruebas.servidor();
		// The section is marked as already visited before the screen is built.
		kapitalUtil.putSeccionAccedida(RuntimeEnvironment.getApplication(), "Videos");
		ActivityController<Videos> c = Robolectric.buildActivity(Videos.class).setup();
		Videos v = c.get();
		Pruebas.esperar(() -> v.getListAdapter() != null);
		// The banner is still downloading when the user goes back.
		v.onBackPressed();
		c.pause().stop().destroy();
		// The check waits until every download thread has ended, so a timer started late by a
		// finishing download is also caught.
		Pruebas.esperar(() -> !descargando());
		// Either no timer was ever created, or the one created has been cancelled.
		assertTrue(v.timer == null || !activo(v.timer));
	}

	@Test
	public void withoutAYouTubeAppPlaysInTheBrowserThenOpensTheSendMenu() throws Exception {
		Videos v = abrir();
		Intent i = reproducir(v, 1);
		// The video at position 1 has id vid2 and plays through a YouTube watch URL in the
		// browser.
		assertEquals("http://www.youtube.com/watch?v=vid2", i.getDataString());

		long antes = System.currentTimeMillis();
		shadowOf(v).receiveResult(i, Activity.RESULT_CANCELED, null);
		Pruebas.esperar(() -> EnvioTest.entrada("E-mail") != null);
		// At least 1000 ms pass between the result and the send menu, so the menu opens after a
		// delay of one second or more.
		assertTrue(System.currentTimeMillis() - antes >= 1000);
		for (String s : new String[] { "FaceBook", "Twitter", v.getString(R.string.popup_close) })
			assertNotNull(s, EnvioTest.entrada(s));
	}
}
