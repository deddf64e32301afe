/*
 * Runs a client and a server from NetcomFactory over loopback TCP and checks that DataPack
 * payloads arrive whole and in order. It also checks that disconnect and exit both reach the
 * server side, and that misuse and bad frames fail. Collector serves as the notify for both ends:
 * it buffers received bytes until DataPack.unpack yields a payload. Its semaphores count connects
 * and disconnects so that each can be awaited in turn.
 */
package com.lordetor.util.ioserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordetor.util.exception.IOServerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class NioServiceTest {

	/** Collects the bytes that arrive until DataPack.unpack gives a whole payload. */
	static class Collector implements IClientNotifyIF {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final BlockingQueue<String> payloads = new LinkedBlockingQueue<String>();
		final Semaphore connected = new Semaphore(0);
		final Semaphore disconnected = new Semaphore(0);

		public int onConnect(boolean success) {
			if (success)
				connected.release();
			return 0;
		}

		/**
		 * A null payload means the frame is still incomplete, so the bytes stay buffered. After
		 * each whole payload only the remainder is kept and unpacked again, so two frames in one
		 * read give two payloads.
		 */
		public synchronized int onReceive(byte[] data) {
			bytes.write(data, 0, data.length);
			try {
				DataPack pack = DataPack.unpack(bytes.toByteArray());
				while (pack.getData() != null) {
					payloads.add(new String(pack.getData()));
					bytes.reset();
					if (pack.getRemaindata() == null)
						break;
					bytes.write(pack.getRemaindata(), 0, pack.getRemaindata().length);
					pack = DataPack.unpack(bytes.toByteArray());
				}
			} catch (IOServerException e) {
				// A bad frame becomes a payload string, so the test sees it through poll instead
				// of losing it inside the callback.
				payloads.add("bad frame: " + e.getMessage());
			}
			return 0;
		}

		public int onDisconnect() {
			disconnected.release();
			return 0;
		}
	}

	@Test
	public void clientAndServerExchangeFramesThenDisconnect() throws Exception {
		INioServiceIF service = NetcomFactory.create();
		service.start(2);
		try {
			final Collector serverSide = new Collector();
			final AtomicReference<IClientIF> accepted = new AtomicReference<IClientIF>();
			IServerIF server = service.createServer();
			server.init(new IServerNotifyIF() {
				// The accepted client is kept so the test can reply from the server side, and
				// serverSide becomes that connection's notify.
				public IClientNotifyIF onAccepted(IClientIF client) {
					accepted.set(client);
					return serverSide;
				}

				public int onClose() {
					return 0;
				}
			});
			// Port 0 yields a free port, released so listen can bind it; listen returns 0 on
			// success.
			ServerSocket free = new ServerSocket(0);
			int port = free.getLocalPort();
			free.close();
			assertEquals(0, server.listen(port));

			Collector clientSide = new Collector();
			IClientIF client = service.createClient();
			client.init(clientSide);
			client.connect(new InetSocketAddress("127.0.0.1", port), 1000);
			assertTrue("not connected", clientSide.connected.tryAcquire(5, TimeUnit.SECONDS));

			// Two frames sent back to back may arrive in one read, and the Collector must still
			// give them as two payloads in order.
			client.send(DataPack.pack1("hello".getBytes()), 0);
			client.send(DataPack.pack1("again".getBytes()), 0);
			assertEquals("hello", serverSide.payloads.poll(5, TimeUnit.SECONDS));
			assertEquals("again", serverSide.payloads.poll(5, TimeUnit.SECONDS));

			accepted.get().send(DataPack.pack1("answer".getBytes()), 0);
			assertEquals("answer", clientSide.payloads.poll(5, TimeUnit.SECONDS));

			client.disconnect();
			assertTrue("server side not told", serverSide.disconnected.tryAcquire(5, TimeUnit.SECONDS));

			// exit closes a connected client's socket, so the server side is told as well.
			client.connect(new InetSocketAddress("127.0.0.1", port), 1000);
			assertTrue("not connected again", clientSide.connected.tryAcquire(5, TimeUnit.SECONDS));
			// The same client object must connect again after disconnect, and exit on a connected
			// client must close its socket, seen as a second disconnect on the server side.
			client.exit();
			assertTrue("exit left the socket open", serverSide.disconnected.tryAcquire(5, TimeUnit.SECONDS));
		} finally {
			service.stop();
		}
	}

	@Test
	public void connectBeforeInitAndSendUnconnectedFail() throws Exception {
		INioServiceIF service = NetcomFactory.create();
		service.start(1);
		try {
			IClientIF client = service.createClient();
			try {
				// Without init the client rejects connect with IOException, and after init, send
				// on an unconnected client throws IOServerException.
				client.connect(new InetSocketAddress("127.0.0.1", 1), 1000);
				fail("connect before init");
			} catch (IOException e) {
			}
			client.init(new Collector());
			try {
				client.send(new byte[] { 1 }, 0);
				fail("send while not connected");
			} catch (IOServerException e) {
			}
		} finally {
			service.stop();
		}
	}

	@Test
	public void dataPackRoundTripAndBadFrames() throws Exception {
		// pack(...).getData() and pack1 must build the same frame, and unpack must restore the
		// payload.
		byte[] frame = DataPack.pack("abc".getBytes()).getData();
		assertArrayEquals(frame, DataPack.pack1("abc".getBytes()));
		assertArrayEquals("abc".getBytes(), DataPack.unpack(frame).getData());

		byte[] partial = new byte[frame.length - 1];
		System.arraycopy(frame, 0, partial, 0, partial.length);
		// A frame one byte short gives null data and returns all its bytes as the remainder, which
		// Collector relies on to wait for more.
		DataPack pack = DataPack.unpack(partial);
		assertNull(pack.getData());
		assertArrayEquals(partial, pack.getRemaindata());

		// Changing the first byte or the fifth byte must make unpack throw IOServerException.
		byte[] badMark = frame.clone();
		badMark[0] = 0;
		byte[] badSize = frame.clone();
		badSize[4] = 0x7F;
		for (byte[] bad : new byte[][] { badMark, badSize }) {
			try {
				DataPack.unpack(bad);
				fail("a bad frame was unpacked");
			} catch (IOServerException e) {
			}
		}
	}
}
