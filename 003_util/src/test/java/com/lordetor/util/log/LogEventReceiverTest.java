/*
 * Checks that LogEventReceiver takes events that log4j's SocketHubAppender publishes on a local
 * port and passes them to a given appender. It also checks that the receiver keeps retrying at its
 * reconnection delay while nothing listens on the port. Both tests start the receiver, drive it,
 * then stop it.
 */
package com.lordetor.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketHubAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class LogEventReceiverTest {

	/**
	 * Records each event as "LEVEL message". The CopyOnWriteArrayList lets the test thread poll
	 * the list while events are appended.
	 */
	static class Events extends AppenderSkeleton {
		final List<String> messages = new CopyOnWriteArrayList<String>();

		protected void append(LoggingEvent event) {
			messages.add(event.getLevel() + " " + event.getRenderedMessage());
		}

		public void close() {
		}

		public boolean requiresLayout() {
			return false;
		}
	}

	/**
	 * Binding to port 0 gets a free port, which is released before use, so it is only free at that
	 * moment.
	 */
	private static int freePort() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		return port;
	}

	@Test(timeout = 20000)
	public void receivesWhatIsLoggedAtTheHub() throws Exception {
		int port = freePort();
		SocketHubAppender hub = new SocketHubAppender(port);
		Logger logger = Logger.getLogger("hub.test");
		logger.addAppender(hub);
		Events events = new Events();
		LogEventReceiver receiver = new LogEventReceiver(events, "localhost", port);
		// A short delay makes the receiver retry quickly while the hub comes up.
		receiver.reconnectionDelay = 100;
		receiver.start();
		try {
			// Logs repeatedly because the hub only sends events to clients that are already
			// connected. Up to 100 tries at 50 ms gives about 5 s.
			for (int i = 0; i < 100 && events.messages.isEmpty(); i++) {
				logger.warn("hello viewer");
				Thread.sleep(50);
			}
			assertTrue("no event arrived", events.messages.size() > 0);
			assertEquals("WARN hello viewer", events.messages.get(0));
			// Returns although no more events come and the hub is still up.
			receiver.stop(true);
		} finally {
			// Runs even when an assertion fails, so the receiver and hub do not outlive the test.
			receiver.stop(false);
			logger.removeAppender(hub);
			hub.close();
		}
	}

	@Test
	public void keepsTryingWhileNoHubIsUp() throws Exception {
		final StringBuilder tries = new StringBuilder();
		// Nothing listens on this port, so each connect attempt fails. Overriding writeLog
		// captures the failure messages.
		LogEventReceiver receiver = new LogEventReceiver(new Events(), "localhost", freePort()) {
			void writeLog(String msg) {
				tries.append(msg).append('\n');
			}
		};
		receiver.reconnectionDelay = 20;
		receiver.start();
		Thread.sleep(300);
		receiver.stop(true);
		// Split yields more than 3 pieces only with at least 3 occurrences: 3 failures give 4
		// pieces.
		assertTrue(tries.toString(), tries.toString().split("Could not connect").length > 3);
	}
}
