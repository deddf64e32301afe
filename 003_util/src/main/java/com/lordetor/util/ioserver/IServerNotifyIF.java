package com.lordetor.util.ioserver;

/**
 * <b> Description: </b></br>
 * Define interface for the server's callback function.
 */
public interface IServerNotifyIF
{
	/**
	 * The callback function for the event that when client connected to this server.
	 * 
	 * @param pIClientIF the IClientIF connected to this Server.
	 * @return The client used to communication from this.
	 */
	public IClientNotifyIF onAccepted(IClientIF pIClientIF);

	/**
	 * The callback function for the event of the Server that is stopped and shutdown.
	 * 
	 * @return their handling will be quit after call, it should return 0.
	 */
	public int onClose();
}
