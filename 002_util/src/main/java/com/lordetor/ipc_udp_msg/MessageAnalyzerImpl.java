package com.lordetor.ipc_udp_msg;

import com.lordetor.ipc_udp_msg.control.MSG_GET_MODULE_INFO;
import com.lordetor.ipc_udp_msg.control.MSG_GET_MODULE_INFO_RESP;
import com.lordetor.ipc_udp_msg.control.MSG_RELOAD_CONFIG;
import com.lordetor.ipc_udp_msg.control.MSG_RELOAD_CONFIG_RESP;
import com.lordetor.ipc_udp_msg.control.MSG_STOP_MODULE;
import com.lordetor.util.ipc.message.MESSAGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

//---------------------------------------------------------------------------------------
/**
 * Turns a MESSAGE into the bytes of one datagram and back (Java serialization), and makes the
 * response object for a request: MSG_X gives a new MSG_X_RESP.
 */
public class MessageAnalyzerImpl {
	/**
	 * The datagrams come from the network: only the message classes and the types of their fields
	 * may be resolved while decoding, anything else fails the decode.
	 */
	private static final Set<String> MESSAGE_CLASSES = Collections.unmodifiableSet(new HashSet<String>(
			Arrays.asList(MESSAGE.class.getName(), MESSAGE.ROUTING_LABEL.class.getName(),
					MSG_RELOAD_CONFIG.class.getName(), MSG_RELOAD_CONFIG_RESP.class.getName(),
					MSG_STOP_MODULE.class.getName(), MSG_GET_MODULE_INFO.class.getName(),
					MSG_GET_MODULE_INFO_RESP.class.getName(),
					"java.lang.String", "[Ljava.lang.String;"))) ;
	//---------------------------------------------------------------------------------------
	public byte[] encode(MESSAGE msg) throws IOException {
		// Each call writes its own stream header, so every datagram can be decoded on its own.
		ByteArrayOutputStream bout = new ByteArrayOutputStream() ;
		ObjectOutputStream out = new ObjectOutputStream(bout) ;
		out.writeObject(msg) ;
		// close flushes the stream's internal buffer; calling toByteArray before it could miss the
		// last bytes.
		out.close() ;
		return bout.toByteArray() ;
	}
	public MESSAGE decode(byte[] data, int offset, int length) throws IOException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data, offset, length)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Checked for every class descriptor before the class is loaded. A new message
				// class, or a new field type, has to be added to MESSAGE_CLASSES, or it is refused
				// here.
				if(!MESSAGE_CLASSES.contains(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in IPC message") ;
				}
				return super.resolveClass(desc) ;
			}
			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				// Proxies are refused outright: their interfaces never pass through resolveClass.
				throw new InvalidClassException("Proxy classes are not expected in IPC message") ;
			}
		} ;
		try {
			// A listed object that is not a MESSAGE, such as a bare String, fails this cast with
			// ClassCastException, not IOException.
			return (MESSAGE) in.readObject() ;
		} catch(ClassNotFoundException ex) {
			// Wrapped so that callers only handle IOException.
			throw new IOException(ex) ;
		} finally {
			in.close() ;
		}
	}
	//---------------------------------------------------------------------------------------
	/**
	 * The new MSG_X_RESP for a MSG_X; a message with no response class gives IllegalArgumentException.
	 */
	public MESSAGE createResponse(MESSAGE req) {
		try {
			// Example: a ...control.MSG_RELOAD_CONFIG gives a ...control.MSG_RELOAD_CONFIG_RESP.
			// MSG_STOP_MODULE has no _RESP class, so it gives IllegalArgumentException, as does a
			// _RESP message.
			Class<?> resp_class = Class.forName(req.getClass().getName() + "_RESP") ;
			// The response class needs an accessible no-argument constructor. A _RESP class that
			// is not a MESSAGE fails the cast, and that is not caught.
			return (MESSAGE) resp_class.getDeclaredConstructor().newInstance() ;
		} catch(ReflectiveOperationException ex) {
			throw new IllegalArgumentException("No response for " + req.getClass().getName(), ex) ;
		}
	}
}
//---------------------------------------------------------------------------------------
