/*
 * Exercises the Splash screen returned by MainMenuTest.splash: its language buttons, the
 * subscription field with its send and clear buttons, and its social links. The helper pulsar
 * clicks a view and returns the next activity the splash started, so a null result means the click
 * launched nothing.
 */
package com.welverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.welverel.methods.kapitalUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * Rebuilt before every test, so no typed text or started intent leaks between tests.
	 */
	private Activity splash;

	@Before
	public void arrancar() {
		splash = MainMenuTest.splash();
	}

	private Intent pulsar(int boton) {
		splash.findViewById(boton).performClick();
		// Each call consumes one started intent, so a later call never sees this click's result
		// again.
		return shadowOf(splash).getNextStartedActivity();
	}

	private void escribir(String texto) {
		((EditText) splash.findViewById(R.id.editText1)).setText(texto);
	}

	@Test
	public void appStartsOnSplash() {
		// splash() checks that the launcher resolves to Splash.
		assertTrue(splash.findViewById(R.id.btn_splash_english).isShown());
		assertTrue(splash.findViewById(R.id.editText1).isShown());
	}

	@Test
	public void languageButtonsStoreLanguageChangeLocaleAndOpenMainMenu() {
		Intent menu = pulsar(R.id.btn_splash_english);
		assertEquals(MainMenu.class.getName(), menu.getComponent().getClassName());
		// The same string id resolves in English here and in Spanish after the second button, so
		// the chosen language takes effect on the running activity's resources.
		assertEquals("en", kapitalUtil.getIdioma(splash));
		assertEquals("Enter a valid email address.", splash.getString(R.string.error_email));

		menu = pulsar(R.id.btn_splash_spanish);
		assertEquals(MainMenu.class.getName(), menu.getComponent().getClassName());
		assertEquals("es", kapitalUtil.getIdioma(splash));
		assertEquals("Introduce una dirección de correo válida.", splash.getString(R.string.error_email));
	}

	@Test
	public void subscribeOpensTheUrlWithTheAddress() {
		escribir("ana.gil@venue.example");
		Intent i = pulsar(R.id.btn_splash_send);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The address is appended unchanged to the Suscribe_url string.
		assertEquals(splash.getString(R.string.Suscribe_url) + "ana.gil@venue.example", i.getDataString());
	}

	@Test
	public void subscribeRejectsEmptyAndInvalidAddresses() {
		// The cases are an empty field, an address with no domain and one with a space; each must
		// open nothing and show the email error.
		for (String mail : new String[] { "", "ana.gil@", "ana gil@venue.example" }) {
			escribir(mail);
			// The address is passed as the assertion message so a failure names the input that
			// caused it.
			assertNull(mail, pulsar(R.id.btn_splash_send));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(mail, d.isShowing()); // the previous one was dismissed
			assertEquals(splash.getString(R.string.error_email), shadowOf(d).getMessage().toString());
			d.dismiss();
		}
	}

	@Test
	public void clearEmptiesTheField() {
		escribir("ana.gil@venue.example");
		// Clearing starts no activity, only empties the field.
		assertNull(pulsar(R.id.btn_splash_clear));
		assertEquals("", ((EditText) splash.findViewById(R.id.editText1)).getText().toString());
	}

	@Test
	public void socialButtonsOpenTheirPages() {
		int[] botones = { R.id.btn_splash_youtube, R.id.btn_splash_face, R.id.btn_splash_twit };
		String[] webs = { "www.youtube.com", "www.facebook.com", "twitter.com" };
		for (int n = 0; n < 3; n++) {
			Intent i = pulsar(botones[n]);
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			// Only the host is compared, so the paths of the pages are not fixed by this test.
			assertEquals(webs[n], i.getData().getHost());
		}
	}
}
