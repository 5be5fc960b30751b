/*
 * Robolectric tests of the send menu, opened from an event, a photo and a video. The helpers walk
 * the app as a user would: tocar and evento tap grid rows and build the activity that starts,
 * entrada finds a button in the popup on screen, and siguiente skips started intents until the
 * expected one. entradas opens the menu once per entry. It checks the Facebook and Twitter
 * intents' accion and Item extras, and the subject and body of the mail intent inside the chooser.
 */
package com.welverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.util.CustomMenu;
import com.welverel.structs.Item;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The send menu of kapitalUtil.popUpEnvio, reached through each screen that opens it. */
@RunWith(RobolectricTestRunner.class)
public class EnvioTest {

	/**
	 * A single step that may throw, so a lambda can reopen the menu each time.
	 */
	interface Paso {
		void dar() throws Exception;
	}

	/** Waits for the next activity that a started, skipping others, by action or class name. */
	static Intent siguiente(Activity a, String que) throws Exception {
		// One-element array, so the lambda can hand its match out.
		Intent[] r = new Intent[1];
		Pruebas.esperar(() -> {
			// Intents that match neither test are consumed and dropped, so earlier starts do not
			// block the search; implicit intents match by action and explicit ones by class name.
			for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;)
				if (que.equals(i.getAction()) || i.getComponent() != null && que.equals(i.getComponent().getClassName()))
					return (r[0] = i) != null;
			return false;
		});
		// A background thread starts it and then closes its wait dialog: let it finish.
		Pruebas.esperar(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		return r[0];
	}

	/** The entry of the send menu on screen with this text, or null. */
	static Button entrada(String texto) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A hidden menu can still be the latest popup, so isShowing tells a closed menu from an
		// open one.
		if (p == null || !p.isShowing())
			return null;
		ViewGroup g = (ViewGroup) p.getContentView();
		// Only direct Button children are searched, matched on their exact text.
		for (int k = 0; k < g.getChildCount(); k++)
			if (g.getChildAt(k) instanceof Button && texto.equals(((Button) g.getChildAt(k)).getText().toString()))
				return (Button) g.getChildAt(k);
		return null;
	}

	/** Taps row pos of a's grid once loaded, and opens the screen that the tap starts. */
	private static <T extends Activity> T tocar(Activity a, int grid, int pos, Class<T> c) throws Exception {
		GridView g = a.findViewById(grid);
		// Rows load in the background; waiting for more than pos rows avoids clicking a row that
		// does not exist yet.
		Pruebas.esperar(() -> g.getAdapter() != null && g.getAdapter().getCount() > pos);
		g.performItemClick(null, pos, 0);
		return Robolectric.buildActivity(c, siguiente(a, c.getName())).setup().get();
	}

	/** The event at pos, opened from Events, once its images are loaded. */
	static EventResult evento(int pos) throws Exception {
		Pruebas.servidor();
		Events ev = Robolectric.buildActivity(Events.class).setup().get();
		// Positions from 10 on are reached only after the more button has loaded the next page.
		if (pos >= 10) {
			Pruebas.esperar(() -> ((GridView) ev.findViewById(R.id.iGV_Eve_lista)).getAdapter() != null);
			ev.findViewById(R.id.iB_Eve_Mas).performClick();
		}
		EventResult er = tocar(ev, R.id.iGV_Eve_lista, pos, EventResult.class);
		// The detail's own wait dialog must close before its images count as loaded.
		Pruebas.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
		return er;
	}

	/** Opens the menu for each entry and checks what it starts; the menu hides after each. */
	private void entradas(Activity a, Paso menu, String fecha, String titulo, String enlace, int accion) throws Exception {
		for (Class<?> c : new Class<?>[] { Facebook.class, Tuitear.class }) {
			menu.dar();
			entrada(c == Facebook.class ? "FaceBook" : "Twitter").performClick();
			Intent i = siguiente(a, c.getName());
			assertNull(entrada("E-mail"));
			assertEquals(accion, i.getIntExtra("accion", -1));
			assertEquals(titulo, ((Item) i.getParcelableExtra("com.welverel.structs.Item")).getTitle());
			// Only accion 1 carries an ImageLoaderObject to the Facebook screen; the video's
			// accion 2 carries none.
			if (c == Facebook.class)
				assertEquals(accion == 1, i.getParcelableExtra("com.welverel.structs.ImageLoaderObject") != null);
		}
		menu.dar();
		entrada("E-mail").performClick();
		// The mail intent is wrapped in a chooser, so it is read from EXTRA_INTENT.
		Intent m = siguiente(a, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertNull(entrada("Twitter"));
		assertEquals(Intent.ACTION_SEND, m.getAction());
		// The subject is the Email_asunto resource, the date and the title, joined by single
		// spaces.
		assertEquals(a.getString(R.string.Email_asunto) + " " + fecha + " " + titulo, m.getStringExtra(Intent.EXTRA_SUBJECT));
		String cuerpo = m.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The body must contain the link, the footer and the shop address, in any order.
		for (String s : new String[] { enlace, a.getString(R.string.Email_pie), a.getString(R.string.Email_dir_tienda) })
			assertTrue(s, cuerpo.contains(s));
	}

	@After
	public void cerrar() {
		// The menu is static: one left showing would outlive this test.
		CustomMenu.hide();
	}

	@Test
	public void fromAnEvent() throws Exception {
		EventResult er = evento(0);
		Paso menu = () -> er.findViewById(R.id.iB_EveDet_enviar).performClick();
		entradas(er, menu, "02-12-2026", "Evento 1", "http://www.venue.example/img/b.png", 1);
		menu.dar();
		// After the close entry, no entry of the menu is on screen.
		entrada(er.getString(R.string.popup_close)).performClick();
		assertNull(entrada("E-mail"));
	}

	@Test
	public void fromAPhoto() throws Exception {
		Pruebas.servidor();
		Fotos f = Robolectric.buildActivity(Fotos.class).setup().get();
		FotosDetalle fd = tocar(f, R.id.iGV_Eve_lista, 0, FotosDetalle.class);
		FotosDetalleDetalle fdd = tocar(fd, R.id.iGV_FotosDet_lista, 1, FotosDetalleDetalle.class);
		// The gallery's title and date stand for the photo's.
		entradas(fdd, () -> fdd.findViewById(R.id.iB_FotDetDet_enviar).performClick(), "02-12-2026", "Galeria 1",
				"http://www.venue.example/img/b.png", 1);
	}

	@Test
	public void fromAVideo() throws Exception {
		Videos v = VideosTest.abrir();
		entradas(v, () -> VideosTest.verYVolver(v, 2), "04-12-2026", "Vídeo 3", "http://www.youtube.com/v/vid3", 2);
	}
}
