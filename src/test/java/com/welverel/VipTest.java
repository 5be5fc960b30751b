/*
 * Tests the Vip screen reached from the main menu's VIP button, whose entry 0 shows downloaded
 * info and entry 1 a request form. It covers the info text in the stored language with the visited
 * mark, the form's mail chooser, the alert for empty info, the wait dialog when leaving during the
 * download, and the full-page ad on the first visit versus the rotating banner afterwards. The
 * helper ancho reads an image's width so the 40-pixel-wide and 30-pixel-wide test pictures can be
 * told apart.
 */
package com.welverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welverel.methods.kapitalUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class VipTest {

	private static Activity vip(Activity menu, int entrada) {
		// The returned menu intent starts Vip directly, without going through the menu's own
		// activity launch.
		Intent i = MainMenuTest.elegir(menu, R.id.btn_main_vip, 2, entrada);
		return Robolectric.buildActivity(Vip.class, i).setup().get();
	}

	private static int ancho(ImageButton b) {
		// Gives 0 while no drawable is set, so width waits keep polling until an image has loaded;
		// any other drawable must be a BitmapDrawable.
		return b.getDrawable() == null ? 0 : ((BitmapDrawable) b.getDrawable()).getBitmap().getWidth();
	}

	private static void escribir(Activity act, int id, String texto) {
		((EditText) act.findViewById(id)).setText(texto);
	}

	@Test
	public void infoShowsTheTextInTheStoredLanguageAndMarksTheClubVisited() throws Exception {
		Pruebas.servidor();
		Activity menu = MainMenuTest.menu(R.id.btn_splash_english);
		// The club's visited flag is keyed by the strClub string in the menu's language.
		String club = menu.getString(R.string.strClub);
		assertFalse(kapitalUtil.isSeccionAccedida(menu, club));
		Activity vip = vip(menu, 0);
		final TextView texto = vip.findViewById(R.id.txt_vip_info);
		// The text is filled in by the download, so the test waits for it before comparing.
		Pruebas.esperar(() -> texto.getText().length() > 0);
		assertEquals("VIP area in English", texto.getText().toString());
		assertTrue(texto.isShown());
		// Opening the info entry is what marks the club section as visited.
		assertTrue(kapitalUtil.isSeccionAccedida(vip, club));
	}

	@Test
	public void formSendsTheRequestByMail() {
		Activity vip = vip(MainMenuTest.menu(R.id.btn_splash_spanish), 1);
		assertTrue(vip.findViewById(R.id.ed_vip_info).isShown());
		escribir(vip, R.id.ed_vip_name, "Ana Gil");
		escribir(vip, R.id.ed_vip_email, "ana.gil@venue.example");
		escribir(vip, R.id.ed_vip_info, "Mesa para cuatro");
		vip.findViewById(R.id.btn_vip_send).performClick();

		Intent chooser = shadowOf(vip).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in its EXTRA_INTENT extra.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { vip.getString(R.string.CInfo_vip_email) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(vip.getString(R.string.CInfo_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String cuerpo = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// Only containment is checked, so the order and layout of the mail body are not fixed by
		// this test.
		for (String parte : new String[] { "Ana Gil", "ana.gil@venue.example", "Mesa para cuatro", vip.getString(R.string.Email_pie_info) })
			assertTrue(parte, cuerpo.contains(parte));
	}

	@Test
	public void emptyInfoShowsTheAlertAndSendsNothing() {
		Activity vip = vip(MainMenuTest.menu(R.id.btn_splash_spanish), 1);
		escribir(vip, R.id.ed_vip_name, "Ana Gil");
		vip.findViewById(R.id.btn_vip_send).performClick();
		// The email field is also left empty; no chooser is started and the alert shows the
		// error_info message.
		assertNull(shadowOf(vip).getNextStartedActivity());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(vip.getString(R.string.error_info), shadowOf(d).getMessage().toString());
	}

	@Test
	public void leavingDuringTheDownloadClosesTheWaitDialog() {
		// The download never ends here.
		ShadowPausedAsyncTask.overrideExecutor(r -> {});
		Intent i = MainMenuTest.elegir(MainMenuTest.menu(R.id.btn_splash_spanish), R.id.btn_main_vip, 2, 0);
		ActivityController<Vip> c = Robolectric.buildActivity(Vip.class, i).setup();
		Dialog espera = ShadowDialog.getLatestDialog();
		assertTrue(espera.isShowing());
		// Only the lifecycle teardown can dismiss the dialog here.
		c.pause().stop().destroy();
		assertFalse(espera.isShowing());
	}

	@Test
	public void infoOpensTheClubFullPageAdOnTheFirstVisitThenTheBanner() throws Exception {
		Pruebas.servidor();
		Activity menu = MainMenuTest.menu(R.id.btn_splash_spanish);
		Intent i = MainMenuTest.elegir(menu, R.id.btn_main_vip, 2, 0);
		shadowOf(menu).clearNextStartedActivities();
		ActivityController<Vip> c = Robolectric.buildActivity(Vip.class, i).setup();
		Vip vip = c.get();
		// The full-page ad is started for a result only after the download, hence the wait.
		Pruebas.esperar(() -> shadowOf(vip).peekNextStartedActivityForResult() != null);
		IntentForResult r = shadowOf(vip).getNextStartedActivityForResult();
		// The ad is requested with request code 10.
		assertEquals(10, r.requestCode);
		// The Club robapáginas is b.png (30x40).
		Activity roba = Robolectric.buildActivity(Robapaginas.class, r.intent).setup().get();
		assertEquals(30, ancho(roba.findViewById(R.id.iV_RobaPaginas)));

		// Once it closes, the Club banner shows a.png (40x30), then b.png after its 4 s.
		ImageButton banner = vip.findViewById(R.id.iV_Vip_BN);
		// A cancelled result stands for the user closing the full-page ad.
		shadowOf(vip).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		// a.png, 40 pixels wide, must be shown first; the next wait then sees b.png, 30 pixels
		// wide, once the 4 s rotation passes, well within the 10 s limit.
		Pruebas.esperar(() -> ancho(banner) == 40 && banner.isShown());
		Pruebas.esperar(() -> ancho(banner) == 30);
		// The first screen is destroyed before the second visit is built.
		c.destroy();

		// A later visit shows the banner with no robapáginas.
		ActivityController<Vip> c2 = Robolectric.buildActivity(Vip.class, i).setup();
		ImageButton banner2 = c2.get().findViewById(R.id.iV_Vip_BN);
		Pruebas.esperar(() -> ancho(banner2) == 40);
		// No activity was started for a result, so no full-page ad was opened.
		assertNull(shadowOf(c2.get()).getNextStartedActivityForResult());
		c2.destroy();
	}
}
