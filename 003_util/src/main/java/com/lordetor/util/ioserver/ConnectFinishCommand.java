/*
 * Carries a client's connect completion as a queued command, so the selector thread later runs
 * onConnectFinished on that client.
 */
package com.lordetor.util.ioserver;

import java.io.IOException;

class ConnectFinishCommand extends SocketCommand
{
	final SocketClient client;
	/**
	 * True when connect returned at once, which makes the client skip finishConnect.
	 */
	final boolean alreadyConnected;

	public ConnectFinishCommand(SocketClient client, boolean alreadyConnected)
	{
		this.client = client;
		this.alreadyConnected = alreadyConnected;
	}

	@Override
	void invoke() throws IOException
	{
		client.onConnectFinished(alreadyConnected);
	}

}
