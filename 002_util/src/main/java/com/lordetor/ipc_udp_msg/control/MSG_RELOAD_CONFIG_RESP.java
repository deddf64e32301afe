/*
 * The reply to MSG_RELOAD_CONFIG. The tests expect RESPONSE_CODE 0 after a normal reload, and 3
 * with the exception's message in FAULT after a failed one.
 */
package com.lordetor.ipc_udp_msg.control;

import com.lordetor.util.ipc.message.MESSAGE;

//---------------------------------------------------------------------------------------
public class MSG_RELOAD_CONFIG_RESP extends MESSAGE {
	private static final long serialVersionUID = 1L ;
	public int RESPONSE_CODE ;
	public String FAULT ;
}
//---------------------------------------------------------------------------------------
