package com.lordetor.util.ioserver;

/**
 * <b> Description: </b></br>
 * Define interface for the client's callback function. Present the events for the Client.
 */
public interface IClientNotifyIF
{
	/**
	 * The callback function for the status event of the client when the client connect to anything success
	 *	done.
	 * 
	 * @param success indicate the connection is successful or not.
	 * @return it should be 0 if OK.
	 */
	public int onConnect(boolean success);
	
	/**
	 * The callback function for any data sent from a server to current client is received.
	 * 
	 * @param data the received data.
	 * @return the status of the data received.
	 */
	public int onReceive(byte[] data);
	
	/**
	 * The callback function for the event that any connection link between a server and current client
	 * is disconnected.
	 * 
	 * @return it should be 0 if done.
	 */
	public int onDisconnect();
}
