/*
 * Robolectric test of the Info screen's three contact buttons, opened from the first entry of the
 * Spanish MainMenu's kapital popup. Each click is read back from the shadow's list of started
 * activities: a VIEW intent on the map string, a DIAL intent on "tel:" plus the phone string, and
 * a chooser that wraps a SEND mail intent.
 */
package com.welverel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void mapPhoneAndMailButtons() {
		Activity menu = MainMenuTest.menu(R.id.btn_splash_spanish);
		Activity info = Robolectric.buildActivity(Info.class, MainMenuTest.elegir(menu, R.id.btn_main_kapital, 4, 0)).setup().get();

		info.findViewById(R.id.iB_Info_mapa).performClick();
		Intent mapa = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mapa.getAction());
		assertEquals(info.getString(R.string.CInfo_mapa), mapa.getDataString());

		info.findViewById(R.id.iB_Info_tel).performClick();
		Intent tel = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, tel.getAction());
		// Only the "tel:" scheme is added; the number is the string resource as it stands.
		assertEquals("tel:" + info.getString(R.string.CInfo_tel), tel.getDataString());

		info.findViewById(R.id.iB_Info_email).performClick();
		Intent chooser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The SEND intent is nested as the chooser's EXTRA_INTENT, so its address and subject are
		// read from there.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { info.getString(R.string.CInfo_email) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(info.getString(R.string.CInfo_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
