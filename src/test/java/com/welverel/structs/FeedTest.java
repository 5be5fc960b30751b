/*
 * Builds Feed objects by parsing pages of the events URL from the stub server and checks the item
 * count and last id with and without a trailing separator, putting a Feed into an Intent extra,
 * and appending a later page. The helper pagina formats Eve_url with the first and last event
 * numbers of the page.
 */
package com.welverel.structs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;

import com.welverel.Pruebas;
import com.welverel.R;
import com.welverel.xml.XMLReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Feed's paging rules, on pages of eventos.xml (11 events) as the list screens get them. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	/**
	 * The application context, used to format the feed URLs.
	 */
	private Context cx;

	@Before
	public void setUp() {
		Pruebas.servidor();
		cx = RuntimeEnvironment.getApplication();
	}

	private Feed pagina(int ini, int fin) {
		// The reader is built with a null argument, as in the plain parsing tests.
		return new XMLReader(null).parsear(cx.getString(R.string.Eve_url, ini, fin)).getFeed();
	}

	@Test
	public void countAndLastIdSkipTrailingSeparator() {
		Feed feed = pagina(1, 10);
		assertEquals(10, feed.getNumItems());
		assertEquals(10, feed.getLastIdItem());

		// A trailing Item(true) is added; the count and last id stay at 10, so both skip it.
		feed.add(new Item(true));
		assertEquals(10, feed.getNumItems());
		assertEquals(10, feed.getLastIdItem());

		// A page beyond the 11 events parses to an empty feed.
		assertEquals(0, pagina(21, 30).getNumItems());
	}

	@Test
	public void aFeedExtraCarriesNoFileDescriptors() {
		assertFalse(new Intent().putExtra("com.welverel.structs.Feed", pagina(1, 10)).hasFileDescriptors());
	}

	@Test
	public void addFeedElementsReturnsIndexOfFirstNewItem() {
		Feed feed = pagina(1, 10);
		feed.add(new Item(true));
		Feed siguiente = pagina(11, 20);

		// Page 11 to 20 holds only event 11, which is appended at index 10 where the separator
		// stood, and that index is returned.
		assertEquals(10, feed.addFeedElements(siguiente));
		assertEquals(11, feed.getNumItems());
		assertEquals(11, feed.getLastIdItem());
		// The item object itself is moved into the feed, not a copy.
		assertSame(siguiente.get(0), feed.get(10));

		// Without a separator nothing is removed first.
		assertEquals(11, feed.addFeedElements(pagina(3, 4)));
		assertEquals(13, feed.getNumItems());
		assertEquals(4, feed.getLastIdItem());
	}
}
