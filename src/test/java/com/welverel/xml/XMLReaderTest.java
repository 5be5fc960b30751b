/*
 * Parses feeds from the stub server with XMLReader.parsear and checks the returned ResponseXML:
 * its status, the Feed and its items, language filtering, dropping of inactive items, saving of
 * advertising images, and the error result for broken or unreachable sources. The two-argument
 * constructor gives the reader a directory name and a context, under which it saves images; the
 * one-argument constructor takes a language code or null.
 */
package com.welverel.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welverel.Pruebas;
import com.welverel.R;
import com.welverel.methods.kapitalUtil;
import com.welverel.structs.Feed;
import com.welverel.structs.Image;
import com.welverel.structs.Item;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** XMLReader.parsear against the stub server on src/test/data. */
@RunWith(RobolectricTestRunner.class)
public class XMLReaderTest {

	private Context cx;

	@Before
	public void setUp() {
		Pruebas.servidor();
		cx = RuntimeEnvironment.getApplication();
	}

	private static final String IMG = "http://www.venue.example/img/";

	@Test
	public void pagedFeedGivesItsPageAndTheTotal() {
		// Eve_url is formatted with the first and last event numbers, 1 and 10.
		ResponseXML r = new XMLReader(null).parsear(cx.getString(R.string.Eve_url, 1, 10));

		assertEquals("OK", r.getStatus());
		Feed feed = r.getFeed();
		assertEquals(10, feed.getNumItems());
		// The page holds 10 items while the feed reports 11 in total, which is what lets the list
		// screens ask for more.
		assertEquals(11, feed.getMtotalElements());
		Item item = feed.get(1);
		// Index 1 is the second item, whose id is 2.
		assertEquals(2, item.getId_item());
		assertEquals("Evento 2", item.getTitle());
		assertEquals("03-12-2026", item.getDate());
		assertEquals(IMG + "a.png", item.getIp_link().getUrl());
		// An item carries a single image in Ip_link and a list of images in I_link; the second
		// listed image is b.png.
		assertEquals(2, item.getI_link().size());
		assertEquals(IMG + "b.png", item.getI_link().get(1).getUrl());
	}

	@Test
	public void languageFilterKeepsOnlyThatLanguage() {
		// The reader keeps only the item whose language is "en".
		Feed feed = new XMLReader("en").parsear(cx.getString(R.string.Club_url)).getFeed();

		assertEquals(1, feed.getNumItems());
		assertEquals("en", feed.get(0).getIdioma());
		assertEquals("The club in English", feed.get(0).getContenido());
	}

	@Test
	public void inactiveItemIsDroppedWithoutLanguage() {
		// Without a language filter, the inactive second track is still dropped, so the remaining
		// items are tracks 1 and 3.
		Feed feed = new XMLReader(null).parsear(cx.getString(R.string.MedMusica_url)).getFeed();

		assertEquals(2, feed.getNumItems());
		assertEquals("Pista 1", feed.get(0).getTitle());
		assertEquals("Pista 3", feed.get(1).getTitle());
	}

	@Test
	public void advertisingImageIsSavedOrKeepsItsUrl() throws Exception {
		XMLReader reader = new XMLReader("ListaEventos", cx);
		Image img = reader.parsear(cx.getString(R.string.RobaPag_url, "Eventos")).getFeed().get(0).getI_link().get(0);

		// The image directory comes from kapitalUtil.getDir with the name given to the
		// constructor.
		assertEquals(kapitalUtil.getDir(cx, "ListaEventos"), img.getDir());
		// The saved file is named by the hashCode of the full image URL, as a decimal string.
		assertEquals(String.valueOf((IMG + "b.png").hashCode()), img.getFilename());
		File saved = new File(img.getDir(), img.getFilename());
		// The saved copy has the same length as the file the server sent.
		assertEquals(new File("src/test/data/img/b.png").length(), saved.length());
		assertEquals(5, img.getTiempo());
		assertEquals("http://www.venue.example/promo", img.getTitle());

		// robapaginas_Sin names an image the server doesn't have.
		img = reader.parsear(cx.getString(R.string.RobaPag_url, "Sin")).getFeed().get(0).getI_link().get(0);
		assertEquals(IMG + "falta.png", img.getUrl());
		assertEquals(7, img.getTiempo());
		// When the download fails, the URL and display time are kept but the filename stays empty.
		assertEquals("", img.getFilename());
	}

	@Test
	public void brokenXmlOrNoAnswerGivesError() {
		ResponseXML rota = new XMLReader(null).parsear(cx.getString(R.string.Banner_url, "Rota"));
		// Nothing answers on port 1, so this covers a source that gives no reply at all.
		ResponseXML muda = new XMLReader(null).parsear("http://www.venue.example:1/feeds/eventos.php");

		for (ResponseXML r : new ResponseXML[] { rota, muda }) {
			assertEquals("ERROR", r.getStatus());
			assertNotNull(r.getTexto());
			assertTrue(r.getTexto().length() > 0);
			// Both failures give an ERROR status, a non-empty message and no feed.
			assertNull(r.getFeed());
		}
	}
}
