/*
 * Robolectric tests of the event detail screen. detalle opens the Events list, waits for the first
 * row's picture to be saved, taps a row and builds EventResult from the intent the list started;
 * abrir waits until the photo view holds a bitmap. The tests tell the faces apart by picture
 * width. They cover flipping, the bounds of previous and next, the fallback picture, rebuilding
 * from a parcelled intent, a device without an SD card, and faces saved by sending.
 */
package com.welverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Parcel;
import android.widget.*;

import com.welverel.methods.kapitalUtil;
import com.welverel.structs.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EventResultTest {

	/**
	 * Kept so tearDown can destroy the list after each test.
	 */
	private ActivityController<Events> lista;
	/**
	 * The intent the list sent, kept so a test can rebuild the detail through a Parcel.
	 */
	private Intent enviado;

	@Before
	public void setUp() {
		Pruebas.servidor();
		// A device with an SD card: each screen caches its pictures in its own folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		if (lista != null)
			lista.destroy();
	}

	/** Taps the row of the list (both pages when needed) and builds the detail from the intent sent. */
	private EventResult detalle(int fila) throws Exception {
		lista = EventsTest.eventos();
		Events act = lista.get();
		GridView grid = act.findViewById(R.id.iGV_Eve_lista);
		// As a user sees it, the list has saved the first row's picture (a.png) before the tap.
		File a = new File(kapitalUtil.getDir(act, "ListaEventos"), String.valueOf("http://www.venue.example/img/a.png".hashCode()));
		// The size is compared with the source file, so the wait ends only once the copy is
		// complete.
		Pruebas.esperar(() -> a.length() == new File("src/test/data/img/a.png").length());
		if (fila >= 10) {
			act.findViewById(R.id.iB_Eve_Mas).performClick();
			Pruebas.esperar(() -> grid.getAdapter().getCount() > fila);
		}
		grid.performItemClick(null, fila, 0);
		// The list starts the detail for a result, so it is read from that queue and not from the
		// plain one.
		Pruebas.esperar(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
		enviado = shadowOf(act).getNextStartedActivityForResult().intent;
		return abrir(enviado);
	}

	private static EventResult abrir(Intent i) throws Exception {
		EventResult det = Robolectric.buildActivity(EventResult.class, i).setup().get();
		Pruebas.esperar(() -> foto(det) != null);
		return det;
	}

	private static Bitmap foto(EventResult det) {
		// Null while the view has no drawable; the cast expects a BitmapDrawable.
		BitmapDrawable d = (BitmapDrawable) ((ImageView) det.findViewById(R.id.iIV_EveDet_foto)).getDrawable();
		return d == null ? null : d.getBitmap();
	}

	@Test
	public void carasYAnteriorEnElPrimero() throws Exception {
		EventResult det = detalle(0);
		// Face 0 is a.png (40x30), face 1 b.png (30x40).
		assertEquals(40, foto(det).getWidth());
		det.findViewById(R.id.iB_EveDet_co).performClick();
		assertEquals(30, foto(det).getWidth());
		// The face index follows each flip: 1 after the first, 0 after the second.
		assertEquals(1, kapitalUtil.getIndexCaraEve(det));
		det.findViewById(R.id.iB_EveDet_co).performClick();
		assertEquals(40, foto(det).getWidth());
		assertEquals(0, kapitalUtil.getIndexCaraEve(det));

		// Previous at the first event stays there and loads nothing.
		Bitmap antes = foto(det);
		Dialog espera = ShadowDialog.getLatestDialog();
		det.findViewById(R.id.iB_EveDet_atras).performClick();
		assertEquals(0, kapitalUtil.getIndexEve(det));
		// The same latest dialog shows that no new wait dialog was opened, so nothing was loaded.
		assertSame(espera, ShadowDialog.getLatestDialog());
		assertSame(antes, foto(det));

		det.findViewById(R.id.iB_EveDet_siguiente).performClick();
		assertEquals(1, kapitalUtil.getIndexEve(det));
		// Identity comparison: any new bitmap means event 1's picture has arrived.
		Pruebas.esperar(() -> foto(det) != antes);
		det.findViewById(R.id.iB_EveDet_cerrar).performClick();
		assertTrue(det.isFinishing());

		// Handed over through a Parcel, as on a device, the pictures come from the files cached
		// above, and the face still flips.
		Parcel p = Parcel.obtain();
		// Written and read back from position 0, so every extra goes through writeToParcel, which
		// leaves images without their bitmaps.
		enviado.writeToParcel(p, 0);
		p.setDataPosition(0);
		EventResult otra = abrir(Intent.CREATOR.createFromParcel(p));
		int cara = foto(otra).getWidth();
		otra.findViewById(R.id.iB_EveDet_co).performClick();
		// Compared against the first width rather than a fixed value.
		assertNotEquals(cara, foto(otra).getWidth());
	}

	@Test
	public void unaCaraSinImagenMuestraLaDeReserva() throws Exception {
		Item it = new Item();
		// A null first link stands for a front with no image.
		it.getI_link().add(null);
		it.addI_link(new Image("2", "", "http://www.venue.example/img/b.png"));
		Feed feed = new Feed();
		feed.add(it);
		kapitalUtil.putIndexEve(RuntimeEnvironment.getApplication(), 0);
		kapitalUtil.putIndexCaraEve(RuntimeEnvironment.getApplication(), 0);
		// Opened directly with a one-item feed, with no list and no saved file.
		Intent i = new Intent().putExtra("com.welverel.structs.Feed", feed);
		EventResult det = abrir(i);
		assertEquals(R.drawable.eventos_fondo, shadowOf(foto(det)).getCreatedFromResId());
		// The back is not loaded yet, then the missing front again.
		for (int k = 0; k < 2; k++) {
			det.findViewById(R.id.iB_EveDet_co).performClick();
			assertEquals(R.drawable.eventos_fondo, shadowOf(foto(det)).getCreatedFromResId());
		}

		// Opened on the back, it downloads it (b.png, 30x40).
		kapitalUtil.putIndexCaraEve(RuntimeEnvironment.getApplication(), 1);
		EventResult det2 = abrir(i);
		Pruebas.esperar(() -> foto(det2).getWidth() == 30);
	}

	@Test
	public void siguienteEnElUltimoYFotoDeReserva() throws Exception {
		EventResult det = detalle(10);
		// Event 11's pictures are missing on the server: eventos_fondo instead.
		assertEquals(R.drawable.eventos_fondo, shadowOf(foto(det)).getCreatedFromResId());

		Dialog espera = ShadowDialog.getLatestDialog();
		det.findViewById(R.id.iB_EveDet_siguiente).performClick();
		// The index stays at 10, the last row, and no dialog is opened.
		assertEquals(10, kapitalUtil.getIndexEve(det));
		assertSame(espera, ShadowDialog.getLatestDialog());

		det.findViewById(R.id.iB_EveDet_atras).performClick();
		assertEquals(9, kapitalUtil.getIndexEve(det));
		// Back at index 9, a row whose pictures the server has, the fallback is replaced.
		Pruebas.esperar(() -> shadowOf(foto(det)).getCreatedFromResId() != R.drawable.eventos_fondo);
	}

	@Test
	public void sinTarjetaLaCaraAlternaConElReverso() throws Exception {
		// With no SD card the list's copy of the front stays in its own folder, so the detail
		// still downloads the back (event 3's is c.png, 20x50, which no other screen saves).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		EventResult det = detalle(2);
		// The widths alternate between front and back: 40 for a.png, 20 for the downloaded c.png.
		for (int ancho : new int[] { 40, 20, 40, 20 }) {
			assertEquals(ancho, foto(det).getWidth());
			det.findViewById(R.id.iB_EveDet_co).performClick();
		}
	}

	@Test
	public void dosEnviosGuardanElAnverso() throws Exception {
		EventResult det = detalle(0);
		for (int k = 0; k < 2; k++) {
			// Each pass opens the send menu and closes it straight away.
			det.findViewById(R.id.iB_EveDet_enviar).performClick();
			EnvioTest.entrada(det.getString(R.string.popup_close)).performClick();
		}
		// Both faces now come from their files: the back, then the front.
		det.findViewById(R.id.iB_EveDet_co).performClick();
		assertEquals(30, foto(det).getWidth());
		det.findViewById(R.id.iB_EveDet_co).performClick();
		assertEquals(40, foto(det).getWidth());
	}
}
