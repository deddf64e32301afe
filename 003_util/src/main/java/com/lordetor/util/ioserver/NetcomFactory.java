package com.lordetor.util.ioserver;

/**
 * <b> Description: </b></br>
 * To get the created Service. It is static.
 */
public class NetcomFactory
{
	public static INioServiceIF create()
	{
		// Every call makes a new, unstarted service, and start must be called before creating
		// clients or servers.
		return new SelectSocketsThreadPool();
	}
}
