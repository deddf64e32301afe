package com.lordetor.util.ioserver;

import java.io.IOException;

/**
 * <b> Description: </b></br>
 * Define the Service interface to the Network using NIO.
 *
 */
public interface INioServiceIF
{
	/**
	 * Start the Service of the NIO of the client/server.
	 * 
	 * @param concurrentthreads the number of the threads use in the servicing Communication. Between 
	 * 1 and 30.
	 * @throws IOException if any error occurs.
	 */
	public void start(int concurrentthreads) throws IOException;
	
	/**
	 * Stop the service of the Service using to unregister all channel from the Multiplexer and close a
	 * ll channel bound to this.
	 */
	public void stop();
	
	/**
	 * Create server live on the Service.
	 * 
	 * @return the new server if all is OK.
	 * @throws IOException for any exception.
	 */
	public IServerIF createServer() throws IOException;
	
	/**
	 * Create Client live on the Service.
	 * 
	 * @return the new client if all is OK.
	 * @throws IOException for any exception.
	 */
	public IClientIF createClient() throws IOException;
}
