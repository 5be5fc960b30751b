/*
 * Robolectric tests of the single-photo viewer FotosDetalleDetalle, reached through Fotos and the
 * FotosDetalle gallery. setUp starts the server, opens Fotos, builds the first gallery's
 * FotosDetalle and waits for its 40-photo first page. visor() taps a photo there and builds the
 * viewer from the intent that was sent, so each viewer knows its page and position. tearDown
 * destroys only the Fotos controller.
 */
package com.welverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.welverel.methods.kapitalUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FotosDetalleDetalleTest {

	/**
	 * Kept as a controller so tearDown can destroy it; the gallery and the viewers are only built.
	 */
	private ActivityController<Fotos> lista;
	private Activity galeria;

	@Before
	public void setUp() throws Exception {
		Pruebas.servidor();
		lista = FotosTest.fotos();
		galeria = Robolectric.buildActivity(FotosDetalle.class, FotosTest.galeria(lista.get(), 0)).setup().get();
		GridView grid = galeria.findViewById(R.id.iGV_FotosDet_lista);
		// The first page holds 40 of the gallery's 41 photos, and the counter checks below rely on
		// that split.
		Pruebas.esperar(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 40);
	}

	@After
	public void tearDown() {
		lista.destroy();
	}

	/** Taps the photo in the gallery page and builds the viewer from the intent FotosDetalle sends. */
	private ActivityController<FotosDetalleDetalle> visor(int pos) throws Exception {
		((GridView) galeria.findViewById(R.id.iGV_FotosDet_lista)).performItemClick(null, pos, 0);
		Pruebas.esperar(() -> shadowOf(galeria).peekNextStartedActivityForResult() != null);
		return Robolectric.buildActivity(FotosDetalleDetalle.class, shadowOf(galeria).getNextStartedActivityForResult().intent).setup();
	}

	/**
	 * The counter reads "n/total", with n counted over the whole gallery rather than over the
	 * page.
	 */
	private static String contador(Activity v) {
		return ((TextView) v.findViewById(R.id.iTV_FotDetDet_num)).getText().toString();
	}

	@Test
	public void contadorSiguienteYPasePorPaginas() throws Exception {
		ActivityController<FotosDetalleDetalle> c = visor(39);
		FotosDetalleDetalle v = c.get();
		// Position 39 on page 0 is photo 40 of 41.
		assertEquals("40/41", contador(v));
		// Photo 40 is b.png (30x40).
		ImageView foto = v.findViewById(R.id.iIV_FotDetDet_foto);
		Pruebas.esperar(() -> ((BitmapDrawable) foto.getDrawable()).getBitmap().getWidth() == 30);
		// Next wraps to the first photo of the page, previous goes back.
		v.findViewById(R.id.iB_FotDetDet_siguiente).performClick();
		assertEquals("1/41", contador(v));
		v.findViewById(R.id.iB_FotDetDet_atras).performClick();
		assertEquals("40/41", contador(v));

		// Play: the next photo after 3 s.
		long ini = System.currentTimeMillis();
		v.findViewById(R.id.iB_FotDetDet_play).performClick();
		Pruebas.esperar(() -> contador(v).equals("1/41"));
		// The 100 ms margin allows for clock granularity; the step must not come well before 3 s.
		assertTrue(System.currentTimeMillis() - ini >= 2900);
		c.destroy();

		// On page 1 the counter goes on from page 0.
		galeria.findViewById(R.id.iB_FotosDet_siguiente).performClick();
		// Page 1 holds only the 41st photo, so tapping its position 0 shows 41/41.
		Pruebas.esperar(() -> ((GridView) galeria.findViewById(R.id.iGV_FotosDet_lista)).getAdapter().getCount() == 1);
		assertEquals("41/41", contador(visor(0).get()));
	}

	@Test
	public void unToqueMuestraYOcultaLasBarras() throws Exception {
		FotosDetalleDetalle v = visor(0).get();
		View foto = v.findViewById(R.id.iIV_FotDetDet_foto);
		// The home button, header background, counter and bottom frame hide and show together on a
		// single tap.
		int[] barras = { R.id.fb_med_foros_detalle_home, R.id.ll_fondo_cab, R.id.iTV_FotDetDet_num, R.id.iFL_FotDetDet };
		for (boolean ver : new boolean[] { false, true }) {
			long t = SystemClock.uptimeMillis();
			// A DOWN and an UP 50 ms apart at the same point count as a tap; the first tap hides
			// the bars and the second shows them again.
			foto.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
			foto.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
			for (int id : barras)
				assertEquals(ver ? View.VISIBLE : View.GONE, v.findViewById(id).getVisibility());
			// The bar state is also stored through kapitalUtil and must match what the views show.
			assertEquals(ver, kapitalUtil.getBarras(v));
			// Past the double-tap time, so the next tap is a single one again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}
}
