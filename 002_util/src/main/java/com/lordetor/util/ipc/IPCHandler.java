/*
 * Reads the module file once, in the constructor, from the path DEFAULT_IPC_FILENAME holds at that
 * moment, then binds a UDP socket to this module's own entry. getMessage waits up to one second
 * and decodes through the analyzer. sentMessage encodes a message and looks up the target's
 * host:port on each call.
 */
package com.lordetor.util.ipc;

import com.lordetor.ipc_udp_msg.MessageAnalyzerImpl;
import com.lordetor.util.ipc.message.MESSAGE;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Properties;

//---------------------------------------------------------------------------------------
/**
 * One module's end of the UDP IPC: receives the messages sent to its own name and sends messages
 * to other modules by name. The modules are found in the file DEFAULT_IPC_FILENAME, a line
 * NAME=host:port for each.
 */
public class IPCHandler {
	public static String DEFAULT_IPC_FILENAME = "config/ipc_modules.cfg" ;
	private final static int RECEIVE_TIMEOUT = 1000 ;
	private final MessageAnalyzerImpl analyzer ;
	private final Properties modules = new Properties() ;
	private final DatagramSocket socket ;
	/**
	 * 65535 is the largest length a UDP datagram can have, so no message is truncated. The buffer
	 * is reused by every receive, so getMessage should run on one thread at a time.
	 */
	private final byte[] buf = new byte[65535] ;
	public IPCHandler(MessageAnalyzerImpl analyzer, String name) throws IOException {
		this.analyzer = analyzer ;
		InputStream in = new FileInputStream(DEFAULT_IPC_FILENAME) ;
		try {
			modules.load(in) ;
		} finally {
			in.close() ;
		}
		socket = new DatagramSocket(getAddress(name)) ;
		socket.setSoTimeout(RECEIVE_TIMEOUT) ;
	}
	private InetSocketAddress getAddress(String module) throws IOException {
		String address = modules.getProperty(module) ;
		if(address == null) {
			throw new IOException("No IPC module " + module + " in " + DEFAULT_IPC_FILENAME) ;
		}
		int colon = address.lastIndexOf(':') ;
		try {
			return new InetSocketAddress(address.substring(0, colon).trim(),
					Integer.parseInt(address.substring(colon + 1).trim())) ;
		} catch(RuntimeException ex) {
			throw new IOException("Bad address of IPC module " + module + ": " + address) ;
		}
	}
	//---------------------------------------------------------------------------------------
	/**
	 * Waits for one datagram; throws SocketTimeoutException when none comes in time.
	 */
	public MESSAGE getMessage() throws IOException {
		DatagramPacket packet = new DatagramPacket(buf, buf.length) ;
		socket.receive(packet) ;
		// Only this packet's offset and length are decoded, so bytes left in buf by a longer
		// earlier datagram are not read.
		return analyzer.decode(packet.getData(), packet.getOffset(), packet.getLength()) ;
	}
	public MESSAGE createResponse(MESSAGE req) {
		return analyzer.createResponse(req) ;
	}
	public void sentMessage(String module, MESSAGE msg) throws IOException {
		byte[] data = analyzer.encode(msg) ;
		// The address is looked up on each send, so an unknown name throws IOException before
		// anything is sent.
		socket.send(new DatagramPacket(data, data.length, getAddress(module))) ;
	}
}
//---------------------------------------------------------------------------------------
