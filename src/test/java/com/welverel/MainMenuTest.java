/*
 * Robolectric tests of MainMenu's header buttons and their popups, and of the same popups on Info,
 * Club, Videos and Vip, where the entry for the screen itself starts nothing. splash() checks that
 * the launcher intent is Splash. menu() presses a language button and builds the MainMenu that
 * Splash starts. elegir() clears earlier starts, opens a popup, checks its size and returns what
 * the chosen entry started, or null. InfoTest reuses these helpers.
 */
package com.welverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/** Starts the app as the launcher does. */
	static Activity splash() {
		Context cx = RuntimeEnvironment.getApplication();
		Intent launcher = cx.getPackageManager().getLaunchIntentForPackage(cx.getPackageName());
		assertEquals(Splash.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(Splash.class, launcher).setup().get();
	}

	/** Presses a language button on Splash and opens the MainMenu it starts. */
	static Activity menu(int idioma) {
		Activity splash = splash();
		splash.findViewById(idioma).performClick();
		return Robolectric.buildActivity(MainMenu.class, shadowOf(splash).getNextStartedActivity()).setup().get();
	}

	/** Presses a header button, checks its popup shows n entries, picks entry pos; returns what was started. */
	static Intent elegir(Activity act, int boton, int n, int pos) {
		// Clearing first makes a null return mean that the entry started nothing, not that an
		// older start was picked up.
		shadowOf(act).clearNextStartedActivities();
		act.findViewById(boton).performClick();
		// The popup is taken from the application shadow, so it is whichever popup was shown last.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup items = (ViewGroup) popup.getContentView();
		// The entry count pins each popup's layout: 4 for kapital, 3 for media, 2 for vip.
		assertEquals(n, items.getChildCount());
		items.getChildAt(pos).performClick();
		return shadowOf(act).getNextStartedActivity();
	}

	private static Intent abre(Intent i, Class<?> cls) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void kapitalPopupOpensInfoClubOfferAndPhotos() {
		Activity m = menu(R.id.btn_splash_spanish);
		abre(elegir(m, R.id.btn_main_kapital, 4, 0), Info.class);
		abre(elegir(m, R.id.btn_main_kapital, 4, 1), Club.class);
		abre(elegir(m, R.id.btn_main_kapital, 4, 2), Offer.class);
		// The photo entry opens FotosDetalle directly with the club view type, while the media
		// popup opens Fotos.
		assertEquals("InfoFotos", abre(elegir(m, R.id.btn_main_kapital, 4, 3), FotosDetalle.class).getStringExtra("tipo_vista"));
	}

	@Test
	public void mediaPopupOpensPhotosVideosAndMusic() {
		Activity m = menu(R.id.btn_splash_spanish);
		abre(elegir(m, R.id.btn_main_media, 3, 0), Fotos.class);
		abre(elegir(m, R.id.btn_main_media, 3, 1), Videos.class);
		abre(elegir(m, R.id.btn_main_media, 3, 2), Musica.class);
	}

	@Test
	public void vipPopupOpensVipWithItsType() {
		Activity m = menu(R.id.btn_splash_spanish);
		// The info entry comes first, then the vip entry, which opens the invitation form.
		Intent info = abre(elegir(m, R.id.btn_main_vip, 2, 0), Vip.class);
		// type "1" opens the info screen and type "0" the invitation form.
		assertEquals("1", info.getStringExtra("type"));
		assertEquals("0", abre(elegir(m, R.id.btn_main_vip, 2, 1), Vip.class).getStringExtra("type"));

		// On the info screen its own entry opens nothing, and the vip entry the form.
		Activity vip = Robolectric.buildActivity(Vip.class, info).setup().get();
		// Vip with type 1 is the info screen, so its own first entry returns null.
		assertNull(elegir(vip, R.id.btn_mainvip_vip, 2, 0));
		assertEquals("0", abre(elegir(vip, R.id.btn_mainvip_vip, 2, 1), Vip.class).getStringExtra("type"));
	}

	@Test
	public void eventsButtonOpensEventsDirectly() {
		Activity m = menu(R.id.btn_splash_spanish);
		m.findViewById(R.id.btn_main_events).performClick();
		abre(shadowOf(m).getNextStartedActivity(), Events.class);
	}

	@Test
	public void entryOfTheCallingScreenStartsNothing() {
		// Needed here because the Videos screen built below loads from the server.
		Pruebas.servidor();
		Activity m = menu(R.id.btn_splash_spanish);
		// The popups are static in UI and belong to the screen built last, so take the intents first.
		Intent aInfo = elegir(m, R.id.btn_main_kapital, 4, 0);
		Intent aClub = elegir(m, R.id.btn_main_kapital, 4, 1);
		Intent aVideos = elegir(m, R.id.btn_main_media, 3, 1);

		Activity info = Robolectric.buildActivity(Info.class, aInfo).setup().get();
		// Info's own entry is position 0 of kapital, Club's is 1, and Videos' is 1 of media.
		assertNull(elegir(info, R.id.btn_mainin_kapital, 4, 0));
		abre(elegir(info, R.id.btn_mainin_kapital, 4, 1), Club.class);

		Activity club = Robolectric.buildActivity(Club.class, aClub).setup().get();
		assertNull(elegir(club, R.id.btn_maincl_kapital, 4, 1));
		abre(elegir(club, R.id.btn_maincl_kapital, 4, 0), Info.class);

		Activity videos = Robolectric.buildActivity(Videos.class, aVideos).setup().get();
		assertNull(elegir(videos, R.id.btn_mainvi_media, 3, 1));
		abre(elegir(videos, R.id.btn_mainvi_media, 3, 2), Musica.class);
	}
}
