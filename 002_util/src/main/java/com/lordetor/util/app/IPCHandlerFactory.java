/*
 * Builds an IPCHandler for the given name that uses a MessageAnalyzerImpl for its messages.
 */
package com.lordetor.util.app;

import com.lordetor.ipc_udp_msg.MessageAnalyzerImpl;
import com.lordetor.util.ipc.IPCHandler;

import java.io.IOException;

//---------------------------------------------------------------------------------------
public class IPCHandlerFactory {
	public static IPCHandler createIPCHandler(String name) throws IOException {
		return new IPCHandler(new MessageAnalyzerImpl(), name) ;
	}
}
//---------------------------------------------------------------------------------------
