/*
 * A serializable request asking a module to reload its configuration, with PARAMS passed on. Its
 * reply class is found by name as MSG_RELOAD_CONFIG_RESP.
 */
package com.lordetor.ipc_udp_msg.control;

import com.lordetor.util.ipc.message.MESSAGE;

//---------------------------------------------------------------------------------------
public class MSG_RELOAD_CONFIG extends MESSAGE {
	private static final long serialVersionUID = 1L ;
	public String[] PARAMS ;
}
//---------------------------------------------------------------------------------------
