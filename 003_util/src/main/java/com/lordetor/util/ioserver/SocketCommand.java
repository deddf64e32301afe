package com.lordetor.util.ioserver;

import java.io.IOException;

/**
 * To define the work in the network model using the Selector multiplexer.
 * 
 */
abstract class SocketCommand
{
	boolean	done;
	/**
	 * Holds the exception thrown by invoke, if there was one, so it can be read after the command
	 * is done.
	 */
	Exception	e;

	/**
	 * To do the job of this.
	 * 
	 * @throws IOException for any exception if occurs.
	 */
	abstract void invoke() throws IOException;

	public final boolean isDone()
	{
		return done;
	}

	/**
	 * Synchronized so notify is legal; it wakes one thread waiting on this command.
	 */
	public final synchronized void setDone()
	{
		done = true;
		notify();
	}
}
