/*
 * Static helpers shared by the tests: starting the stub VenueServer on src/test/data, and polling
 * a condition while draining the main looper so background work can post its results.
 */
package com.welverel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

import server.VenueServer;

/** Shared by the tests: the stub server on the test data, and waiting for background work. */
public final class Pruebas {

	/** Starts the stub server on src/test/data (nothing happens if it already runs). */
	public static void servidor() {
		VenueServer.start(new File("src/test/data"));
	}

	/** Runs the main looper until the condition holds, letting background threads work; fails after 10 s. */
	public static void esperar(Callable<Boolean> condicion) throws Exception {
		// The deadline is measured in wall-clock time: 10000 ms from the first call.
		long fin = System.currentTimeMillis() + 10000;
		while (true) {
			// Running queued main-looper tasks before each check delivers results posted by
			// background threads; a condition that already holds returns without any sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.call())
				return;
			if (System.currentTimeMillis() > fin)
				throw new AssertionError("the condition did not hold within 10 s");
			// The short pause gives background threads real time to progress between polls.
			Thread.sleep(20);
		}
	}
}
