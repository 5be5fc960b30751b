/*
 * Robolectric tests of the Fotos gallery list and of the intent it sends for a tapped gallery. The
 * helpers fotos() and galeria() are shared with the FotosDetalle tests. fotos() marks the section
 * as visited before setup, so no Robapaginas comes first. galeria() waits for the row, taps it and
 * returns the intent taken from the shadow's list of started activities.
 */
package com.welverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.welverel.methods.kapitalUtil;
import com.welverel.structs.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class FotosTest {

	@Before
	public void setUp() {
		Pruebas.servidor();
	}

	/** Fotos on a later visit (section already marked). */
	static ActivityController<Fotos> fotos() {
		kapitalUtil.putSeccionAccedida(RuntimeEnvironment.getApplication(), "Fotos");
		return Robolectric.buildActivity(Fotos.class).setup();
	}

	/** The intent that Fotos sends for the tapped gallery. */
	static Intent galeria(Activity act, int fila) throws Exception {
		// Fotos uses the same grid id as Events.
		GridView grid = act.findViewById(R.id.iGV_Eve_lista);
		// Waits until the wanted row is laid out, because performItemClick is given its view.
		Pruebas.esperar(() -> grid.getChildCount() > fila);
		grid.performItemClick(grid.getChildAt(fila), fila, 0);
		Pruebas.esperar(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
		return shadowOf(act).getNextStartedActivityForResult().intent;
	}

	@Test
	public void listaDeGaleriasYMas() throws Exception {
		ActivityController<Fotos> c = fotos();
		GridView grid = c.get().findViewById(R.id.iGV_Eve_lista);
		View mas = c.get().findViewById(R.id.iB_Fotos_Mas);
		Pruebas.esperar(() -> grid.getChildCount() > 0);
		// The first page holds 20 galleries; on this server more adds exactly one.
		assertEquals(20, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, mas.getVisibility());
		mas.performClick();
		Pruebas.esperar(() -> grid.getAdapter().getCount() == 21);
		assertEquals("Galeria 21", ((Item) grid.getAdapter().getItem(20)).getTitle());

		Intent i = galeria(c.get(), 0);
		assertEquals(FotosDetalle.class.getName(), i.getComponent().getClassName());
		assertEquals("Galeria 1", i.getStringExtra("titulo"));
		assertEquals("02-12-2026", i.getStringExtra("fecha"));
		// tipo_vista "Fotos" is the ordinary gallery view; the club path sends "InfoFotos"
		// instead.
		assertEquals("Fotos", i.getStringExtra("tipo_vista"));
		c.destroy();
	}

	@Test
	public void robapaginasEnLaPrimeraVisita() throws Exception {
		ActivityController<Fotos> c = Robolectric.buildActivity(Fotos.class).setup();
		Fotos act = c.get();
		Pruebas.esperar(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
		IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Robapaginas.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(10, r.requestCode);
		Feed rp = r.intent.getParcelableExtra("com.fabrik.structs.Feed");
		// The robapáginas image must already be saved: an empty file name marks an image never
		// saved, as ItemTest checks.
		assertNotEquals("", rp.get(0).getI_link().get(0).getFilename());

		// Its return loads the banner.
		View banner = act.findViewById(R.id.iV_Fot_BN);
		// Answering request 10, even with a cancel, makes Fotos load its banner.
		shadowOf(act).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		Pruebas.esperar(() -> banner.getVisibility() == View.VISIBLE);
		c.destroy();
	}
}
