/*
 * Unit tests of the Item data class. They check dates parsed from RSS text and formatted three
 * ways, and the descending order that compareTo defines. They also pass a Feed that carries an
 * Item with images through a real Parcel as an Intent extra.
 */
package com.welverel;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;

import com.welverel.structs.Feed;
import com.welverel.structs.Image;
import com.welverel.structs.ImageLoaderObject;
import com.welverel.structs.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ItemTest {

	/**
	 * Parses the RSS date with the "en" locale, so the English day and month names in the test
	 * strings can be read.
	 */
	private static Item fechado(String rss) {
		Item it = new Item();
		it.setDate_rss(rss, "en");
		return it;
	}

	@Test
	public void fechasFormateadasYOrdenCronologico() {
		Item dic = fechado("Wed, 02 Dec 2026 22:00:00 GMT"), ene = fechado("Fri, 01 Jan 2027 22:00:00 GMT");
		assertEquals("02-12-2026", dic.getDate());
		assertEquals("Dec 2, 2026", dic.getDateFrm("en", java.text.DateFormat.MEDIUM));
		assertEquals("2026/12/02", dic.getDateFrm2("en", "yyyy/MM/dd"));
		// Descending: the January item comes before the December one, whose day is larger.
		assertTrue(dic.compareTo(ene) > 0);
		assertTrue(ene.compareTo(dic) < 0);
	}

	@Test
	public void itemConImagenesSobreviveAlParcelComoExtraDeFeed() {
		Bitmap bmp = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		Item it = new Item();
		it.setId_item(7);
		it.setTitle("Evento 7");
		Image guardada = new Image("1", "http://www.venue.example/promo",
				new ImageLoaderObject("http://www.venue.example/img/b.png", bmp, new File("/cache/ListaEventos"), "-1204"), 4);
		guardada.setBitmap(bmp);
		it.addI_link(guardada);
		it.addI_link(new Image("2", "", "http://www.venue.example/img/a.png"));
		Feed feed = new Feed();
		feed.add(it);

		// The Intent is written to a Parcel and read back, as happens between activities, rather
		// than only held in memory.
		Parcel p = Parcel.obtain();
		new Intent().putExtra("com.welverel.structs.Feed", feed).writeToParcel(p, 0);
		// Rewinds before reading; otherwise createFromParcel would start at the end of the written
		// data.
		p.setDataPosition(0);
		Intent llegada = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		// Without the app's class loader the Feed extra could not be unparcelled.
		llegada.setExtrasClassLoader(Feed.class.getClassLoader());
		Item i = ((Feed) llegada.getParcelableExtra("com.welverel.structs.Feed")).get(0);

		assertEquals(7, i.getId_item());
		assertEquals("Evento 7", i.getTitle());
		assertEquals(2, i.getI_link().size());
		Image g = i.getI_link().get(0);
		assertEquals("http://www.venue.example/promo", g.getTitle());
		assertEquals("http://www.venue.example/img/b.png", g.getUrl());
		// Compared as absolute paths, so only the path matters and not the File instances.
		assertEquals(new File("/cache/ListaEventos").getAbsolutePath(), g.getDir().getAbsolutePath());
		assertEquals("-1204", g.getFilename());
		// The fourth constructor argument comes back through getTiempo.
		assertEquals(4, g.getTiempo());
		// The bitmap stays in memory only.
		assertNull(g.getBitmap());
		// An image never saved still has an empty file name, as the screens test.
		assertEquals("", i.getI_link().get(1).getFilename());
	}
}
