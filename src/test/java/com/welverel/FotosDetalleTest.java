/*
 * Robolectric tests of the FotosDetalle gallery: paging with the back and next buttons, and
 * buttons that stay idle at either end or when no first page arrived. They also cover the club
 * photos reached from MainMenu, which show no page bar and bring their own robapáginas and banner.
 * sinDescarga() proves a button started nothing by comparing the latest dialog before and after
 * the click, because a download shows a new wait dialog.
 */
package com.welverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.*;
import android.widget.GridView;

import com.welverel.methods.kapitalUtil;
import com.welverel.structs.Item;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FotosDetalleTest {

	@Before
	public void setUp() {
		Pruebas.servidor();
	}

	private static String primera(GridView grid) {
		return ((Item) grid.getAdapter().getItem(0)).getTitle();
	}

	/** Clicks the button and checks that no download starts (no new wait dialog). */
	private static void sinDescarga(View boton) {
		// Taken before the click; if the click started a download, a new wait dialog would replace
		// it as the latest.
		Dialog espera = ShadowDialog.getLatestDialog();
		boton.performClick();
		assertSame(espera, ShadowDialog.getLatestDialog());
	}

	@Test
	public void paginasConSusLimites() throws Exception {
		ActivityController<Fotos> lista = FotosTest.fotos();
		Activity det = Robolectric.buildActivity(FotosDetalle.class, FotosTest.galeria(lista.get(), 0)).setup().get();
		GridView grid = det.findViewById(R.id.iGV_FotosDet_lista);
		View atras = det.findViewById(R.id.iB_FotosDet_atras), siguiente = det.findViewById(R.id.iB_FotosDet_siguiente);
		Pruebas.esperar(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 40);
		assertEquals("Foto 1", primera(grid));
		siguiente.performClick();
		// The second page holds only Foto 41 of 41, so a further next has nothing to fetch.
		Pruebas.esperar(() -> grid.getAdapter().getCount() == 1);
		assertEquals("Foto 41", primera(grid));
		// Next on the last page and back on the first are both expected to leave the dialog
		// untouched.
		sinDescarga(siguiente);
		atras.performClick();
		Pruebas.esperar(() -> grid.getAdapter().getCount() == 40);
		assertEquals("Foto 1", primera(grid));
		sinDescarga(atras);
		lista.destroy();
	}

	@Test
	public void sinPrimeraPaginaLosBotonesNoDescargan() throws Exception {
		// The server has no such gallery.
		Intent i = new Intent().putExtra("titulo", "Ninguna").putExtra("fecha", "").putExtra("tipo_vista", "Fotos");
		Activity det = Robolectric.buildActivity(FotosDetalle.class, i).setup().get();
		// Waits until the wait dialog has been replaced, so the failed first load is over before
		// the buttons are tried.
		Pruebas.esperar(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		sinDescarga(det.findViewById(R.id.iB_FotosDet_siguiente));
		sinDescarga(det.findViewById(R.id.iB_FotosDet_atras));
	}

	@Test
	public void fotosDelClubSinPaginasYConAnunciosDelClub() throws Exception {
		Activity menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.btn_main_kapital).performClick();
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Entry 3 of the kapital popup is the club photo gallery.
		popup.getChildAt(3).performClick();
		// Robolectric lists every start, with or without result, in the same list.
		Intent i = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals("InfoFotos", i.getStringExtra("tipo_vista"));

		ActivityController<FotosDetalle> c = Robolectric.buildActivity(FotosDetalle.class, i).setup();
		FotosDetalle det = c.get();
		GridView grid = det.findViewById(R.id.iGV_FotosDet_lista);
		// The club view hides the page bar, so all of its photos come in one list.
		assertEquals(View.GONE, det.findViewById(R.id.iFL_FotosDet_barraPag).getVisibility());
		Pruebas.esperar(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Club 1", primera(grid));

		// First visit to the club: its robapáginas, then on return its banner.
		Pruebas.esperar(() -> shadowOf(det).peekNextStartedActivityForResult() != null);
		IntentForResult r = shadowOf(det).getNextStartedActivityForResult();
		assertEquals(Robapaginas.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(10, r.requestCode);
		assertNotNull(r.intent.getParcelableExtra("com.fabrik.structs.Feed"));
		// The section is marked under the club string, not under "Fotos", so the club has a first
		// visit of its own.
		assertTrue(kapitalUtil.isSeccionAccedida(det, det.getString(R.string.strClub)));
		View banner = det.findViewById(R.id.iV_FotosDet_BN);
		// Cancelling Robapaginas still triggers the banner load, which shows the banner when it is
		// done.
		shadowOf(det).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		Pruebas.esperar(() -> banner.getVisibility() == View.VISIBLE);
		c.destroy();
	}
}
