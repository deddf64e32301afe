/*
 * Copies the source, destination and sent time from a request's routing label into the response's
 * label, unchanged, and returns that same response object so the call can be chained.
 * getSourceModule reads the sender's name. A null message or label gives NullPointerException.
 */
package com.lordetor.ipc_udp_msg;

import com.lordetor.util.ipc.message.MESSAGE;

//---------------------------------------------------------------------------------------
public class CONVERT {
	/**
	 * Copies the request's routing label into the response; returns the response.
	 */
	public static MESSAGE assign_req_to_resp(MESSAGE req, MESSAGE resp) {
		resp.routing_label.SOURCE_MODULE = req.routing_label.SOURCE_MODULE ;
		resp.routing_label.DESTINATION_MODULE = req.routing_label.DESTINATION_MODULE ;
		resp.routing_label.SENT_TIME = req.routing_label.SENT_TIME ;
		return resp ;
	}
	public static String getSourceModule(MESSAGE req) {
		return req.routing_label.SOURCE_MODULE ;
	}
}
//---------------------------------------------------------------------------------------
