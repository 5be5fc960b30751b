/*
 * Follows the first event's send menu to Twitter and runs the Tuitear activity on the intent it
 * produces. The first test checks that one run signs in, posts, shows a success toast and
 * finishes, and compares the stored status with the title, the date and the short link for the
 * event image. The second test builds the activity twice on the same intent; the second run,
 * already signed in, posts the same status again after one second and gets the duplicate toast.
 */
package com.welverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TuitearTest {

	/** Twitter chosen in the send menu of the first event. */
	private Intent tuit() throws Exception {
		// EnvioTest.evento(0) gives the screen for the first event.
		EventResult er = EnvioTest.evento(0);
		er.findViewById(R.id.iB_EveDet_enviar).performClick();
		EnvioTest.entrada("Twitter").performClick();
		// Returns the next intent the event screen started towards Tuitear.
		return EnvioTest.siguiente(er, Tuitear.class.getName());
	}

	@Test
	public void signsInAndPostsTitleDateAndShortLink() throws Exception {
		Tuitear t = Robolectric.buildActivity(Tuitear.class, tuit()).setup().get();
		// setup alone runs the whole flow: by then the status has been posted and the activity has
		// finished itself.
		assertTrue(t.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Publicado correctamente "));
		String corto;
		// The shortening service is queried directly for the same image link, so the expected
		// status matches whatever code the service returns.
		try (Scanner s = new Scanner(new URL("http://tinyurl.com/api-create.php?url="
				+ URLEncoder.encode("http://www.venue.example/img/a.png", "UTF-8")).openStream())) {
			corto = s.nextLine();
		}
		// What the Twitter stand-in received.
		assertEquals(Collections.singleton("Evento 1 02-12-2026 " + corto),
				t.getSharedPreferences("twitter_stand_in", 0).getStringSet("statuses", null));
	}

	@Test
	public void theSameStatusTwiceGivesTheDuplicateToast() throws Exception {
		Intent i = tuit();
		// The first run signs in and posts the status once.
		Robolectric.buildActivity(Tuitear.class, i).setup();
		// Now signed in: it posts from onResume after one second.
		Tuitear t = Robolectric.buildActivity(Tuitear.class, i).setup().get();
		// This success toast is still the one left by the first run; the second post has not
		// happened yet.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Publicado correctamente "));
		// Advancing the paused looper's clock by one second runs the delayed post from onResume.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(t.isFinishing());
		assertEquals("Publicación fallida por mensaje duplicado...", ShadowToast.getTextOfLatestToast());
	}
}
