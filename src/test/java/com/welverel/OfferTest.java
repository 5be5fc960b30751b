/*
 * Opens the Offer screen from the main menu's Kapital entry against the stub server and checks
 * that next and previous wrap around three offers, reading the index each press logs under the
 * "INDEX -->" tag. A second test stops the server and checks that the buttons raise no new dialog
 * beyond the existing error. The helper cargada relies on each image load showing a progress
 * dialog that is dismissed once the load ends.
 */
package com.welverel;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import server.VenueServer;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfferTest {

	/** Waits until the offer's image download (and its progress dialog) is over. */
	private static void cargada() throws Exception {
		// getLatestDialog must already hold the progress dialog; if no dialog had been shown, this
		// wait would throw.
		Pruebas.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void nextAndPreviousWrapAroundTheThreeOffers() throws Exception {
		Pruebas.servidor();
		Activity menu = MainMenuTest.menu(R.id.btn_splash_spanish);
		// The intent MainMenuTest.elegir returns for this menu entry is reused as the Offer start
		// intent.
		Activity offer = Robolectric.buildActivity(Offer.class, MainMenuTest.elegir(menu, R.id.btn_main_kapital, 4, 2)).setup().get();
		cargada();
		ImageView img = offer.findViewById(R.id.img_offer);
		assertTrue(img.getDrawable() instanceof BitmapDrawable);

		int next = R.id.btn_offer_next, prev = R.id.btn_offer_pervious;
		for (int b : new int[] { next, next, next, prev, prev, prev }) {
			offer.findViewById(b).performClick();
			cargada();
		}
		// The offer shown after each press, as the screen logs it.
		List<String> vistas = new ArrayList<String>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("INDEX -->"))
			vistas.add(l.msg);
		// Starting on offer 0: next gives 1, then 2, then wraps to 0; previous gives 2, then 1,
		// then 0.
		assertEquals("[1, 2, 0, 2, 1, 0]", vistas.toString());
	}

	@Test
	public void withoutTheServerNextAndPreviousLoadNothing() throws Exception {
		VenueServer.stop();
		try {
			Activity offer = Robolectric.buildActivity(Offer.class).setup().get();
			// The wait ends once the failure has replaced the progress dialog with another one.
			Pruebas.esperar(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
			Dialog error = ShadowDialog.getLatestDialog();
			offer.findViewById(R.id.btn_offer_next).performClick();
			offer.findViewById(R.id.btn_offer_pervious).performClick();
			// The same dialog is still the latest, so neither button opened anything new.
			assertSame(error, ShadowDialog.getLatestDialog());
		} finally {
			// Restarted in finally so later tests find the server running even if an assertion
			// failed.
			Pruebas.servidor();
		}
	}
}
