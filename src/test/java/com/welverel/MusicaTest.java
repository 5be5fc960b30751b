/*
 * Robolectric tests of the Musica list. Only active tracks are listed, and a tap opens the track's
 * link in a VIEW intent. With the server stopped the error dialog appears instead, and the finally
 * block calls Pruebas.servidor() again for later tests.
 */
package com.welverel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.VenueServer;

@RunWith(RobolectricTestRunner.class)
public class MusicaTest {

	@Test
	public void listsActiveTracksAndATapOpensItsLink() throws Exception {
		Pruebas.servidor();
		Musica act = Robolectric.buildActivity(Musica.class).setup().get();
		// The adapter is set only after the download, so the list is read once it exists.
		Pruebas.esperar(() -> act.getListAdapter() != null);
		ListView lista = act.getListView();
		// Track 2 has active 0.
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("Pista 1", titulo(lista, 0));
		assertEquals("Pista 3", titulo(lista, 1));

		// Position 1 is Pista 3, because the inactive Pista 2 was left out.
		lista.performItemClick(null, 1, 0);
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.venue.example/musica/3.mp3", i.getDataString());
	}

	@Test
	public void aServerFailureShowsTheErrorDialog() throws Exception {
		VenueServer.stop();
		try {
			Musica act = Robolectric.buildActivity(Musica.class).setup().get();
			// The wait dialog shows first, then the error one.
			Pruebas.esperar(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			assertEquals(act.getString(R.string.MsgErr_Title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		} finally {
			Pruebas.servidor();
		}
	}

	/**
	 * Builds the row view from the adapter directly, so it works whether or not the ListView has
	 * laid that row out.
	 */
	private static String titulo(ListView lista, int pos) {
		return ((TextView) lista.getAdapter().getView(pos, null, lista).findViewById(R.id.iTV_Music_titulo)).getText().toString();
	}
}
