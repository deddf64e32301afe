package com.lordetor.util.ioserver;

import java.io.IOException;

/**
 * <b> Description: </b></br>
 *	Define the interface to the Server.
 */
public interface IServerIF
{
	/**
	 *	To listen on a particular port number on the local host by binding the SocketServerChannel.
	 * 
	 * @param port the port number for the binding.
	 * @return the status for the binding. Return 0 if binding successfully.
	 * @throws IOException for any IOException which occurs.
	 */
	public int listen(int port) throws IOException;

	/**
	 * Stop the listening function of the Server. It also stops the Server.
	 * 
	 * @return 0 if operated succesfully.
	 * @throws IOException for any exception.
	 */
	public int unListen() throws IOException;

	/**
	 * Init the ServerNotify.
	 * 
	 * @param serverNotify the IServerNotifyIF to be assigned for this.
	 * @return 0 after done.
	 * @throws IOException if any error occurs or it is already initialized.
	 */
	public int init(IServerNotifyIF serverNotify) throws IOException;

	/**
	 * Release the Notify of the IServerNotifyIF.
	 * 
	 * @return 0 after done.
	 */
	public int exit();
}
