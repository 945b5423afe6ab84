/*
 * Base for Robolectric tests that need the conference server. The server starts once, and its url
 * is published as the conference.server system property. waitFor lets a test wait for work done on
 * network threads while it keeps stepping Robolectric's paused main looper.
 */
package com.talnomex.conference;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import conferenceserver.ConferenceServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the tests against the conference server stand-in, started once on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected static ConferenceServer server;
	protected static int port;

	@BeforeClass
	public static void startServer() throws IOException {
		// Starts only once; later @BeforeClass calls that find the field set reuse the same server
		// and port.
		if (server == null) {
			// Port 0 lets the system pick a free port, which is read back on the next line.
			server = ConferenceServer.start(0);
			port = server.getPort();
			System.setProperty("conference.server", "http://localhost:" + port + "/");
		}
	}

	/** Brings the server back on its port after a test stopped it. */
	protected static void restartServer() throws IOException {
		// Uses the remembered port, so the url in the system property stays valid.
		server = ConferenceServer.start(port);
	}

	/** Runs the main looper, its clock 20 ms a step, until the condition holds; answers come from other threads. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 10 s of wall time; a condition that never holds runs at most about 10000
		// / 40 = 250 rounds before the AssertionError.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			// Advances the paused main looper's clock by 20 ms and runs whatever became due,
			// including delayed posts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			// A real sleep gives background threads time to deliver their answers before the next
			// check.
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
