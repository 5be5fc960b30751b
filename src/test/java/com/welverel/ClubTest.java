/*
 * Robolectric tests that open Club the way the menu does, through MainMenuTest.elegir with a
 * language chosen. They check that the club text arrives in English, or that a stopped server ends
 * in the error dialog.
 */
package com.welverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.VenueServer;

@RunWith(RobolectricTestRunner.class)
public class ClubTest {

	private static Activity club(int idioma) {
		Intent i = MainMenuTest.elegir(MainMenuTest.menu(idioma), R.id.btn_main_kapital, 4, 1);
		return Robolectric.buildActivity(Club.class, i).setup().get();
	}

	@Test
	public void showsTheClubTextInTheChosenLanguage() throws Exception {
		Pruebas.servidor();
		Activity club = club(R.id.btn_splash_english);
		final TextView texto = club.findViewById(R.id.iTV_SesDet_Descrip);
		// The text is filled in after a download, so the test polls until it is non-empty.
		Pruebas.esperar(() -> texto.getText().length() > 0);
		assertEquals("The club in English", texto.getText().toString());
	}

	@Test
	public void serverFailureShowsTheErrorDialog() throws Exception {
		VenueServer.stop();
		try {
			Activity club = club(R.id.btn_splash_spanish);
			// The wait dialog comes first; once the latest dialog is no longer a ProgressDialog,
			// the error dialog has taken its place.
			Pruebas.esperar(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
			AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(error.isShowing());
			assertEquals(club.getString(R.string.MsgErr_Title), shadowOf(error).getTitle().toString());
		} finally {
			// Restarted even on failure so later tests find the server running.
			Pruebas.servidor();
		}
	}
}
