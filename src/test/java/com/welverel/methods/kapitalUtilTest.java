package com.welverel.methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.welverel.Pruebas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class kapitalUtilTest {

	@Test
	public void createUrlGivesShortLinkOrError() {
		Pruebas.servidor();
		String corta = kapitalUtil.CreateUrl("http://www.venue.example/feeds/eventos.php?ini=1&fin=10");

		assertTrue(corta, corta.matches("http://tinyurl\\.com/[0-9a-z]+"));
		// The whole link is sent as the url parameter, & included.
		assertNotEquals(corta, kapitalUtil.CreateUrl("http://www.venue.example/feeds/eventos.php?ini=1&fin=20"));
		assertEquals("ERROR", kapitalUtil.CreateUrl(""));
	}
}
