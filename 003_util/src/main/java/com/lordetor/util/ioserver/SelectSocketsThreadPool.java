package com.lordetor.util.ioserver;

import com.lordetor.util.misc.DebugUtil;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <b> Description: </b></br>
 * The Service created by NetcomFactory: the Selector thread only dispatches, and the read and write
 * work on the client channels is done by a pool of CONCURRENT_THREADS threads.
 */
class SelectSocketsThreadPool extends SelectSocketServer
{
	private ExecutorService	pool	= null;

	/**
	 * Create the pool of the worker threads; called by start before the Selector thread runs.
	 */
	@Override
	protected synchronized void initPool()
	{
		// Repeated calls keep the one pool.
		if (pool == null)
		{
			pool = Executors.newFixedThreadPool(CONCURRENT_THREADS);
		}
	}

	/**
	 * Shut down the pool of the worker threads; called by stop after the Selector thread ended.
	 */
	@Override
	protected synchronized void exitPool()
	{
		if (pool != null)
		{
			pool.shutdown();
			// Cleared so the next initPool makes a fresh pool. The shutdown still lets tasks
			// already handed over finish.
			pool = null;
		}
	}

	/**
	 * Hand the read and write work of the client to the pool. Read and write interest are turned off
	 * first, so the Selector does not report this key again while a worker is on it; doNetAction turns
	 * read interest back on when it is done.
	 * 
	 * @param key the key signal for the channel.
	 * @throws Exception if any exception occurs
	 */
	@Override
	protected void readwriteSocketData(SelectionKey key) throws Exception
	{
		final SocketClient client = (SocketClient) key.attachment();
		if (client == null)
		{
			return;
		}
		// The ready flags are read here, on the Selector thread, before interest is cleared and
		// the worker runs.
		final boolean bRead = key.isReadable();
		final boolean bWrite = key.isWritable();

		turnClientOptions(client, 0, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
		pool.execute(new Runnable()
		{
			public void run()
			{
				try
				{
					client.doNetAction(bRead, bWrite);
				}
				catch (Exception e)
				{
					// The peer closed or the channel failed: the channel is released and the notify
					// told of the disconnection.
					DebugUtil.debug("SelectSocketsThreadPool: channel closed, " + e);
					SocketChannel channel = client.channel();
					// The channel is unregistered before it is closed, and the client is told only
					// after both steps.
					unregisterChannel(channel);
					try
					{
						if (channel != null)
							channel.close();
					}
					catch (IOException e1)
					{
						DebugUtil.printStackTrace(e1);
					}
					client.onChannelClose();
				}
			}
		});
	}
}
