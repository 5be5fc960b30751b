/*
 * Tests kapitalUtil helpers and ImageLoader: shortening a link, rejecting a truncated download,
 * and showing the default picture again after a failed list image. The truncation test runs a
 * one-shot local socket server on a background thread that sends a short chunked body. The
 * ImageLoader test inspects the loader thread's stack to know when it has gone back to waiting for
 * work.
 */
package com.welverel.methods;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.welverel.Pruebas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class kapitalUtilTest {

	@Test
	public void createUrlGivesShortLinkOrError() {
		Pruebas.servidor();
		// The link holds an &, which must reach the service as part of the url parameter.
		String corta = kapitalUtil.CreateUrl("http://www.venue.example/feeds/eventos.php?ini=1&fin=10");

		// The link is passed as the assertion message, so a failure shows what came back.
		assertTrue(corta, corta.matches("http://tinyurl\\.com/[0-9a-z]+"));
		// The whole link is sent as the url parameter, & included.
		assertNotEquals(corta, kapitalUtil.CreateUrl("http://www.venue.example/feeds/eventos.php?ini=1&fin=20"));
		// An empty link yields the string "ERROR" rather than a short link.
		assertEquals("ERROR", kapitalUtil.CreateUrl(""));
	}

	@Test
	public void aDownloadCutShortIsNeitherReturnedNorCached() throws Exception {
		// Port 0 lets the system choose a free port; try-with-resources closes the listener when
		// the test ends.
		try (ServerSocket ss = new ServerSocket(0)) {
			new Thread(() -> {
				// One chunk of 1000 bytes is announced and only 10 are sent before the connection closes.
				try (Socket s = ss.accept(); OutputStream out = s.getOutputStream()) {
					// The request is read before answering so the client is not reset mid-send;
					// its contents are ignored.
					s.getInputStream().read(new byte[4096]);
					// The socket closes after 10 bytes, leaving the chunk 990 bytes short and with
					// no terminating chunk.
					out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3e8\r\n0123456789".getBytes("US-ASCII"));
				} catch (Exception e) {
				}
			}).start();
			File dir = kapitalUtil.getDir(Robolectric.buildActivity(Activity.class).get(), "Corte");
			String url = "http://127.0.0.1:" + ss.getLocalPort() + "/img/a.png";
			assertNull(kapitalUtil.getBitmapFromUrlAndSaveFile(dir, url, -1));
			// The cache file would be named by the URL's hashCode as a decimal string inside dir.
			assertFalse(new File(dir, String.valueOf(url.hashCode())).exists());
		}
	}

	/** Whether the loader thread waits for work in its own loop, not inside a download. */
	private static boolean libre(Thread t) {
		// Frames are read from the top, passing over wait frames; the first other frame decides,
		// and a thread with no frames gives false.
		for (StackTraceElement e : t.getStackTrace())
			if (!e.getMethodName().equals("wait"))
				return t.getState() == Thread.State.WAITING && e.getClassName().endsWith("PhotosLoader");
		return false;
	}

	@Test
	public void aFailedListImageShowsTheDefaultAgain() throws Exception {
		Pruebas.servidor();
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Bitmap def = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		ImageLoader il = new ImageLoader(act, "Fallo", def);
		ImageView iv = new ImageView(act);
		// The tag is set to the same "0" passed to DisplayImage.
		iv.setTag("0");
		// The server has no such picture.
		String url = "http://www.venue.example/img/nada.png";
		// The first call queues a download that fails because the server has no such picture.
		il.DisplayImage("0", url, act, iv);
		// Waiting until the loader is idle again ensures the failure has been fully handled before
		// the second request.
		Pruebas.esperar(() -> libre(il.photoLoaderThread));
		il.DisplayImage("0", url, act, iv);
		// After the failure, a repeated request shows the default bitmap itself.
		assertSame(def, ((BitmapDrawable) iv.getDrawable()).getBitmap());
		// The loader thread is stopped so it does not outlive the test.
		il.stopThread();
	}
}
