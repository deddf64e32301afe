package com.lordetor.util.ioserver;

import com.lordetor.util.exception.IOServerException;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * <b> Description: </b></br>
 *	Define the interface for the communication client.
 */
public interface IClientIF
{
	/**
	 * Initial the ClientNotify for this client.
	 * 
	 * @param notify the IClientNotifyIF will be assigned to this client.
	 * @return 0 if no error.
	 */
	public int init(IClientNotifyIF notify);
	
	/**
	 * release all resource used by this client.
	 * 
	 * @return 0 if no error.
	 */
	public int exit();
	
	/**
	 * get the time when the connection of this client was established.
	 * 
	 * @return the time.
	 */
	public long getConnectedTime();

	/**
	 * To create the connection to the server.
	 * 
	 * @param serveraddress the IP, port and other information of the server.
	 * @param timeout the time out for the connecting situation. Non-Using at the time.
	 * @return 0 is the connect is operated successfully.
	 * @throws IOException if any error occurs.
	 */
	public int connect(InetSocketAddress serveraddress, int timeout) throws IOException;
	
	/**
	 * To close the current connection to the server if exist.
	 * 
	 * @return 0 is it is operated successfully.
	 * @throws IOException exception if any error occurs.
	 */
	public int disconnect() throws IOException;

	/**
	 * To send the data to the remote end.
	 * 
	 * @param data byte array present the sending data.
	 * @param priority the priority value.
	 * @return 0 if it is sent successfully.
	 * @throws IOServerException if any error occurs
	 */
	public int send(byte[] data, int priority) throws IOServerException;
	
	/**
	 * To check whether the client is ready to send data.
	 * 
	 * @return true if the client can send data, false if not.
	 */
	public boolean isReady2Send();
	
	/**
	 * To delete the data which is sending.
	 * 
	 * @return 0 is it is operated successfully.
	 */
	public int deletePendingData();
	
	/**
	 * get the IP, port present the receiver.
	 * 
	 * @return the IP, port.
	 */
	public InetSocketAddress getRemoteAddress();

	/**
	 * get the maximum length of data that can be sent at once.
	 * 
	 * @return the maximum length.
	 */
	public int getLengthCanSend();

	/**
	 * To check the status of the current connection.
	 * 
	 * @return true if connected, false if disconnected.
	 */
	public boolean isConnected();
}
