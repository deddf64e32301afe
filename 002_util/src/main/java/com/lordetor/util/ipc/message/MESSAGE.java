package com.lordetor.util.ipc.message;

import java.io.Serializable;

//---------------------------------------------------------------------------------------
/**
 * The base of every IPC message: who sent it, to whom, and when.
 */
public abstract class MESSAGE implements Serializable {
	/**
	 * Every message is serialized through this base. Its field types must be listed in
	 * MessageAnalyzerImpl.MESSAGE_CLASSES, or decode fails.
	 */
	private static final long serialVersionUID = 1L ;
	public static class ROUTING_LABEL implements Serializable {
		private static final long serialVersionUID = 1L ;
		public String SOURCE_MODULE ;
		public String DESTINATION_MODULE ;
		public long SENT_TIME ;
	}
	/**
	 * A new message starts with its own empty label: both modules null and SENT_TIME 0.
	 */
	public ROUTING_LABEL routing_label = new ROUTING_LABEL() ;
}
//---------------------------------------------------------------------------------------
