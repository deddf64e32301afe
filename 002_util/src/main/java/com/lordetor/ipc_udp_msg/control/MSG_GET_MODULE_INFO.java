/*
 * A serializable request for a module's information. PARAMS is handed to the module, and
 * ADDITIONAL_INF can name a file to write the answer to.
 */
package com.lordetor.ipc_udp_msg.control;

import com.lordetor.util.ipc.message.MESSAGE;

//---------------------------------------------------------------------------------------
public class MSG_GET_MODULE_INFO extends MESSAGE {
	private static final long serialVersionUID = 1L ;
	public String[] PARAMS ;
	public String ADDITIONAL_INF ;
}
//---------------------------------------------------------------------------------------
