/*
 * Exercises Log4jRedirector's UDP logging and MulticastConfig's group file. The first test
 * registers UDP appenders, logs through log4j, println and a non-additive module logger, and reads
 * each datagram on a local socket. The second test loads a missing config file, which makes it
 * write defaults, and round-trips a saved group. The third test redirects System.out to a
 * multicast group read by a MulticastReceiver, then restores it.
 */
package com.lordetor.util.log.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;

import org.apache.log4j.AsyncAppender;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UdpLogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Blocks for one datagram of up to 4096 bytes, or until the socket timeout, and decodes it
	 * with the platform charset.
	 */
	private static String receive(DatagramSocket socket) throws Exception {
		DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
		socket.receive(packet);
		return new String(packet.getData(), 0, packet.getLength());
	}

	/**
	 * The socket is closed again, so nothing listens on the returned port and datagrams sent there
	 * are lost.
	 */
	private static int freeUdpPort() throws Exception {
		DatagramSocket socket = new DatagramSocket();
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	@Test
	public void udpAppenderSendsLoggedLinesAndPrintln() throws Exception {
		DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		// A missing datagram then fails the test after 5 s instead of hanging it.
		socket.setSoTimeout(5000);
		AsyncAppender async = new AsyncAppender();
		Logger root = Logger.getRootLogger();
		root.addAppender(async);
		Logger module = Logger.getLogger("udp.module");
		// Without additivity the module's events skip root's appenders, so they arrive only once
		// log4jUDPAppenderAddModule has attached the UDP output.
		module.setAdditivity(false);
		try {
			Log4jRedirector.log4jSetupUDPAppender("127.0.0.1", socket.getLocalPort(), "%p %m%n", "INFO");
			// This second appender sends to an unused port, so only the first one's "%p %m%n"
			// output, filtered at INFO, reaches the socket.
			Log4jRedirector.log4jSetupUDPAppender("127.0.0.1", freeUdpPort(), "%m%n", "ALL");

			// Below INFO: if it were sent, receive would return it first and the next assertion
			// would fail.
			Logger.getLogger("udp.test").debug("under the threshold");
			Logger.getLogger("udp.test").info("over udp");
			assertEquals("INFO over udp\n", receive(socket));
			// Expected without the level prefix that logged lines carry.
			Log4jRedirector.println("printed");
			assertEquals("printed\n", receive(socket));

			Log4jRedirector.log4jUDPAppenderAddModule("udp.module");
			module.warn("from the module");
			assertEquals("WARN from the module\n", receive(socket));
		} finally {
			root.removeAppender(async);
			async.close();
			// Removes what log4jUDPAppenderAddModule attached, so the shared logger is left clean
			// for other tests.
			module.removeAllAppenders();
			socket.close();
		}
	}

	@Test
	public void multicastConfigWritesDefaultsAndKeepsSavedGroups() throws Exception {
		File missing = new File(tmp.getRoot(), "multicast.cfg");
		MulticastConfig.load(missing.getPath());
		Properties written = new Properties();
		written.load(new FileInputStream(missing));
		// Eight of the 12 defaults are the address and port of the four applications checked
		// below.
		assertEquals(12, written.size());
		for (String app : new String[] { "INInterface", "PMInterface", "EZInterface", "CmdConsole" }) {
			assertEquals("235.1.1.1", written.getProperty(app + ".MULTICAST_ADDRESS"));
			assertEquals("8288", written.getProperty(app + ".MULTICAST_PORT"));
		}

		File saved = new File(tmp.getRoot(), "saved.cfg");
		// The group is saved as Mine.MULTICAST_ADDRESS and Mine.MULTICAST_PORT. getMulticastGroup
		// reads it back and renders it as "address:port".
		MulticastConfig.put(new MulticastConfig.MultiGroup("235.1.1.7", 9000), "Mine");
		MulticastConfig.save(saved.getPath());
		Properties read = new Properties();
		read.load(new FileInputStream(saved));
		assertEquals("9000", read.getProperty("Mine.MULTICAST_PORT"));
		assertEquals("235.1.1.7:9000", Log4jRedirector.getMulticastGroup("Mine", saved.getPath()).toString());
	}

	@Test
	public void systemOutReachesTheMulticastGroup() throws Exception {
		int port = freeUdpPort();
		File cfg = tmp.newFile("multicast.cfg");
		FileWriter writer = new FileWriter(cfg);
		writer.write("TestApp.MULTICAST_ADDRESS=235.1.1.9\nTestApp.MULTICAST_PORT=" + port + "\n");
		writer.close();

		ByteArrayOutputStream received = new ByteArrayOutputStream();
		// Autoflush makes each received line visible in the buffer right away.
		MulticastReceiver receiver = new MulticastReceiver("235.1.1.9", port, new PrintStream(received, true));
		receiver.startReceive();
		PrintStream before = System.out;
		try {
			Log4jRedirector.setUpMulticastSysoutRedirect("TestApp", cfg.getPath());
			// Prints repeatedly because lines sent before the receiver has joined the group are
			// lost. Stops once the text arrives, after at most 50 × 100 ms.
			for (int i = 0; i < 50 && !received.toString().contains("to the group"); i++) {
				System.out.println("to the group");
				Thread.sleep(100);
			}
		} finally {
			// Teardown comes before the assertions, so assertSame checks that it put the original
			// System.out back.
			Log4jRedirector.tearDownMulticastSysoutRedirect();
			receiver.stopReceive();
		}
		assertTrue(received.toString(), received.toString().contains("to the group"));
		assertSame(before, System.out);
	}
}
