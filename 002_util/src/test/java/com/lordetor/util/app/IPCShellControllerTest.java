/*
 * Runs an IPCShellController for module APP on loopback UDP and talks to it through a second
 * handler named SHELL. Both addresses are written to a temporary module file before each test. The
 * App stub records stop and reload calls, so the tests can check what the controller invoked, and
 * failReload makes reload_config throw. An appender on the ipc.test logger captures what the
 * controller logs about ignored or rejected datagrams.
 */
package com.lordetor.util.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordetor.ipc_udp_msg.control.MSG_GET_MODULE_INFO;
import com.lordetor.ipc_udp_msg.control.MSG_GET_MODULE_INFO_RESP;
import com.lordetor.ipc_udp_msg.control.MSG_RELOAD_CONFIG;
import com.lordetor.ipc_udp_msg.control.MSG_RELOAD_CONFIG_RESP;
import com.lordetor.ipc_udp_msg.control.MSG_STOP_MODULE;
import com.lordetor.util.ipc.IPCHandler;
import com.lordetor.util.ipc.message.MESSAGE;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

public class IPCShellControllerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static class App implements IApplication {
		/**
		 * A blocking queue, so the tests can poll with a timeout for a call made on the
		 * controller's thread.
		 */
		final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
		/**
		 * volatile because the test thread sets it while the controller's thread reads it in
		 * reload_config.
		 */
		volatile boolean failReload = false;

		public void stop(String[] params) {
			calls.add("stop " + Arrays.toString(params));
		}

		public void start(String[] params) {
		}

		public void restart(String[] params) {
		}

		public void reload_config(String[] params) throws Exception {
			calls.add("reload " + Arrays.toString(params));
			if (failReload)
				throw new Exception("bad config");
		}

		public String get_info(String[] params) {
			return "info of " + params[0];
		}

		public String get_name() {
			return "APP";
		}

		public void set_name(String name) {
		}

		public int get_index() {
			return 0;
		}

		public void set_index(int index) {
		}
	}

	private final App app = new App();
	private final StringWriter log = new StringWriter();
	private final WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
	private IPCShellController controller;
	private IPCHandler shell;
	private int appPort;

	/**
	 * Binds any free port, reads its number and closes the socket so that a handler can bind that
	 * port afterwards.
	 */
	private static int freeUdpPort() throws IOException {
		DatagramSocket socket = new DatagramSocket();
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	@Before
	public void startController() throws Exception {
		File modules = tmp.newFile("ipc_modules.cfg");
		FileWriter writer = new FileWriter(modules);
		appPort = freeUdpPort();
		writer.write("APP=127.0.0.1:" + appPort + "\nSHELL=127.0.0.1:" + freeUdpPort() + "\n");
		writer.close();
		// The handlers read this static path in their constructors, so it must be set before
		// createIPCHandler. It stays changed for later tests in the same JVM.
		IPCHandler.DEFAULT_IPC_FILENAME = modules.getPath();
		Logger.getLogger("ipc.test").addAppender(appender);
		// The controller gets an slf4j logger with the same name as the log4j logger above, so
		// with slf4j bound to log4j its lines reach the StringWriter.
		controller = new IPCShellController(LoggerFactory.getLogger("ipc.test"), IPCHandlerFactory.createIPCHandler("APP"), app);
		controller.execute();
		shell = IPCHandlerFactory.createIPCHandler("SHELL");
	}

	@After
	public void killController() {
		// Each test gets a new controller, so the previous one is killed and the appender detached
		// to keep logs from mixing.
		controller.kill();
		Logger.getLogger("ipc.test").removeAppender(appender);
	}

	/** Sent again when no answer comes: a request that comes while the last one runs is dropped. */
	private MESSAGE ask(MESSAGE req) throws IOException {
		// The reply is expected with these labels swapped, with APP as source and SHELL as
		// destination.
		req.routing_label.SOURCE_MODULE = "SHELL";
		req.routing_label.DESTINATION_MODULE = "APP";
		// Up to five tries, each waiting the handler's one-second receive timeout, so ask gives up
		// after about five seconds and returns null.
		for (int i = 0; i < 5; i++) {
			shell.sentMessage("APP", req);
			try {
				return shell.getMessage();
			} catch (SocketTimeoutException e) {
			}
		}
		return null;
	}

	@Test
	public void reloadConfigIsAnsweredWithItsResult() throws Exception {
		MSG_RELOAD_CONFIG req = new MSG_RELOAD_CONFIG();
		req.PARAMS = new String[] { "all" };
		MSG_RELOAD_CONFIG_RESP resp = (MSG_RELOAD_CONFIG_RESP) ask(req);
		assertEquals(0, resp.RESPONSE_CODE);
		assertEquals("APP", resp.routing_label.SOURCE_MODULE);
		assertEquals("SHELL", resp.routing_label.DESTINATION_MODULE);
		assertEquals("reload [all]", app.calls.poll());

		// From now on reload_config throws, and the reply carries code 3 and the exception's
		// message.
		app.failReload = true;
		resp = (MSG_RELOAD_CONFIG_RESP) ask(req);
		assertEquals(3, resp.RESPONSE_CODE);
		assertEquals("bad config", resp.FAULT);
	}

	@Test
	public void moduleInfoComesInTheReplyOrInTheNamedFile() throws Exception {
		MSG_GET_MODULE_INFO req = new MSG_GET_MODULE_INFO();
		req.PARAMS = new String[] { "queues" };
		MSG_GET_MODULE_INFO_RESP resp = (MSG_GET_MODULE_INFO_RESP) ask(req);
		assertEquals(0, resp.RESPONSE_CODE);
		assertArrayEquals(new String[] { "info of queues" }, resp.MODULE_INFO);

		File file = new File(tmp.getRoot(), "info.txt");
		// When ADDITIONAL_INF names a file, the info lines are written there one per line. The
		// reply then has an empty MODULE_INFO and echoes the path back.
		req.ADDITIONAL_INF = file.getPath();
		resp = (MSG_GET_MODULE_INFO_RESP) ask(req);
		assertEquals(0, resp.MODULE_INFO.length);
		assertEquals(file.getPath(), resp.ADDITIONAL_INF);
		assertEquals("info of queues\n", new String(Files.readAllBytes(file.toPath())));
	}

	@Test
	public void stopModuleStopsTheApplicationAndOtherDatagramsAreIgnored() throws Exception {
		MSG_STOP_MODULE stop = new MSG_STOP_MODULE();
		stop.PARAMS = new String[] { "now" };
		// Sent without ask, because only the stop call is awaited, for up to five seconds, and not
		// a reply.
		shell.sentMessage("APP", stop);
		assertEquals("stop [now]", app.calls.poll(5, TimeUnit.SECONDS));

		// A response type received as a request is logged as unsupported and not answered, so
		// getMessage must time out after its one second.
		shell.sentMessage("APP", new MSG_RELOAD_CONFIG_RESP());
		try {
			shell.getMessage();
			fail("an unsupported message was answered");
		} catch (SocketTimeoutException e) {
		}
		assertTrue(log.toString(), log.toString().contains("Ignore unsupported message"));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// A Date is not among the classes the decoder allows, so decoding fails with
		// InvalidClassException. A plain socket is used because sentMessage only takes a MESSAGE.
		out.writeObject(new java.util.Date());
		out.close();
		DatagramSocket raw = new DatagramSocket();
		raw.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), InetAddress.getByName("127.0.0.1"), appPort));
		raw.close();
		// Polls the log for up to five seconds, because the rejection is logged on the
		// controller's thread.
		for (int i = 0; i < 50 && !log.toString().contains("Unexpected class in IPC message"); i++) {
			Thread.sleep(100);
		}
		assertTrue(log.toString(), log.toString().contains("Unexpected class in IPC message"));
		// The rejected datagram reaches no application method.
		assertNull(app.calls.poll());
	}

	@Test
	public void killEndsTheThreadAndTheShutdownHookStopsTheApplication() throws Exception {
		controller.kill();
		// Expects "Running..." and "Terminated." as consecutive log lines, one from the start of
		// the thread and one from its end.
		for (int i = 0; i < 50 && !log.toString().contains("Running...\nTerminated.\n"); i++) {
			Thread.sleep(100);
		}
		assertTrue(log.toString(), log.toString().contains("Running...\nTerminated.\n"));

		// Calls ShutdownHook's run directly. It stops the application with null params, which
		// Arrays.toString prints as null.
		new ShutdownHook(LoggerFactory.getLogger("ipc.test"), app).run();
		assertEquals("stop null", app.calls.poll());
	}

	@Test
	public void aModuleMissingFromTheFileIsNamed() throws Exception {
		try {
			// NOBODY has no line in the module file, so the address lookup throws an IOException
			// that names it.
			IPCHandlerFactory.createIPCHandler("NOBODY");
			fail("a missing module was found");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NOBODY"));
		}
	}
}
