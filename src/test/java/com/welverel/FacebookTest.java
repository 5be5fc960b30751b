/*
 * Robolectric tests of the Facebook posting screen as reached from Videos and EventResult,
 * checking the toast each caller shows once Facebook returns. publicar() runs Facebook with the
 * intent the caller sent and waits for it to finish. It then passes the result code 62 and the
 * result intent back to the caller and reads the latest toast. The helpers of EnvioTest and
 * VideosTest lead to that intent.
 */
package com.welverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welverel.structs.Image;
import com.welverel.structs.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	/** Runs the Facebook screen started by the caller, hands its result back and returns the caller's toast. */
	private String publicar(Activity llamante, Intent i) throws Exception {
		ActivityController<Facebook> c = Robolectric.buildActivity(Facebook.class, i).setup();
		Pruebas.esperar(() -> c.get().isFinishing());
		// Facebook finishes with result code 62, not RESULT_OK, and the caller is fed that same
		// code.
		assertEquals(62, shadowOf(c.get()).getResultCode());
		shadowOf(llamante).receiveResult(i, 62, shadowOf(c.get()).getResultIntent());
		// Destroying it removes its session listeners.
		c.pause().stop().destroy();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aVideoPostEndsInTheSuccessToastOnVideos() throws Exception {
		Videos v = VideosTest.abrir();
		VideosTest.verYVolver(v, 0);
		EnvioTest.entrada("FaceBook").performClick();
		assertEquals("Se ha publicado su contenido con éxito.", publicar(v, EnvioTest.siguiente(v, Facebook.class.getName())));
	}

	@Test
	public void aPhotoWhoseImageCannotBeDownloadedIsNotPosted() throws Exception {
		// Event 11's images are missing on the server.
		EventResult er = EnvioTest.evento(10);
		er.findViewById(R.id.iB_EveDet_enviar).performClick();
		EnvioTest.entrada("FaceBook").performClick();
		Intent i = EnvioTest.siguiente(er, Facebook.class.getName());
		// accion 1 is the photo post; the image could not be downloaded, so the ImageLoaderObject
		// extra is absent, yet Facebook still runs and reports the failure.
		assertEquals(1, i.getIntExtra("accion", -1));
		assertNull(i.getParcelableExtra("com.welverel.structs.ImageLoaderObject"));
		assertEquals("No se ha podido subir la foto.", publicar(er, i));
	}

	@Test
	public void aPhotoWithoutAnImageAddressIsNotPosted() throws Exception {
		Item it = new Item();
		it.setTitle("Foto");
		it.addI_link(new Image("1", "", ""));
		// An Image with an empty address, built by hand, reaches the same failure text without any
		// calling screen.
		Intent i = new Intent().putExtra("accion", 1).putExtra("com.welverel.structs.Item", it);
		ActivityController<Facebook> c = Robolectric.buildActivity(Facebook.class, i).setup();
		Pruebas.esperar(() -> c.get().isFinishing());
		// The message travels in the result intent under "text_data"; here it is read straight
		// from Facebook instead of from a caller's toast.
		assertEquals("No se ha podido subir la foto.", shadowOf(c.get()).getResultIntent().getStringExtra("text_data"));
		c.pause().stop().destroy();
	}
}
