/*
 * Runs a real RMI registry on a free loopback port to check that RmiConnManager looks a name up,
 * hands the same stub back on get after put, and counts connections in use.
 */
package com.lordetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

public class RmiConnManagerTest {

	public interface Echo extends Remote {
	}

	static class EchoImpl implements Echo {
	}

	@Test
	public void getLooksUpThenReusesWhatPutGaveBack() throws Exception {
		// Stubs then carry the loopback address, so lookups stay on this machine.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		// Binding port 0 gets a free port from the system, which is closed again so the registry
		// can take it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		Registry registry = LocateRegistry.createRegistry(port);
		EchoImpl impl = new EchoImpl();
		try {
			Remote stub = UnicastRemoteObject.exportObject(impl, 0);
			registry.rebind("echo", stub);
			RmiConnManager manager = new RmiConnManager("rmi://127.0.0.1:" + port + "/echo");
			Remote first = manager.get();
			assertEquals(1, manager.getConnectionInUse());
			manager.put(first);
			assertSame(first, manager.get());

			RmiConnManager missing = new RmiConnManager("rmi://127.0.0.1:" + port + "/nothing");
			try {
				missing.get();
				fail("an unbound name was found");
			} catch (RmiConnManager.ConnectFaultException e) {
			}
			// A failed lookup throws ConnectFaultException and leaves the in-use count at 0.
			assertEquals(0, missing.getConnectionInUse());
		} finally {
			// Unexporting ends the RMI listeners this test started.
			UnicastRemoteObject.unexportObject(impl, true);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}
}
