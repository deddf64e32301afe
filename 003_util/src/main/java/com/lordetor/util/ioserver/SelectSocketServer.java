package com.lordetor.util.ioserver;

import com.lordetor.util.misc.DebugUtil;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

/**
 * <b> Description: </b><br>
 * The Service for the NIO model for the Server and Client Client. Its work is start the Selector Demultip
 * lexing and manage all the socket Client and socket Server channel in that Selector.
 * 
 * When the Service is started, it operation is carried: </br>
 * 1. Long running to always listen to the network environment if any event from the Client or Server rec
 * eived. </br>
 * 2. Response to the Client and Server request when requested to connect, disconnect, read data, write d
 * ata to / from the channel. </br>
 */
class SelectSocketServer implements Runnable, INioServiceIF
{

	/**
	 * Upper bound for the value given to start; values outside 1 to 30 leave the current count
	 * unchanged.
	 */
	public static final int	MAX_CONCURRENT_THREADS	= 30;

	/**
	 * Static, so it is shared by all service instances, and the last start call sets it.
	 */
	protected static int	CONCURRENT_THREADS		= 5;

	private Selector			selector;

	private SocketCommand	command					= null;

	private volatile Thread	thisthread;

	protected boolean			isServerThreadPool		= true;

	public boolean isServerSide()
	{
		return isServerThreadPool;
	}

	/**
	 * To stop the SelectSocketServer by set its Thread flag to null and release all then Waiting Thread i
	 * n the Selector Service. It also call the method exitPool() to release all Thread in the Thread Pool
	 * set up before.
	 * 
	 */
	public void stop()
	{
		// Clearing the thread field is what ends the run loop. The wakeup and notifyAll release a
		// blocked select or wait.
		Thread t = thisthread;
		thisthread = null;
		synchronized (this)
		{
			// Break out of select() if necessary.
			selector.wakeup();
			notifyAll();
		}

		// No join when stop is called from the service thread itself, because that thread would
		// wait for its own end.
		if (t != null && t != Thread.currentThread())
		{
			try
			{
				while (t.getState() != Thread.State.TERMINATED)
				{
					// Wait for the thread to exit
					synchronized (t)
					{
						t.wait(100);
					}
				}
			}
			catch (InterruptedException e)
			{
				System.out.println("ThreadWithQueue.stop(). Interupted Exeption: " + e);
			}
			catch (Exception e)
			{
				DebugUtil.printStackTrace(e);
				System.out.println("ThreadWithQueue.stop(). Exeption: " + e);
			}
			exitPool(); //Add this to release threads in the Thread Pool
		}
	}

	/**
	 * Only one command can be pending at a time; callers poll every 100 ms until the slot is free.
	 * If interrupted, the command is dropped without notice.
	 */
	synchronized void serviceCommand(SocketCommand command)
	{
		while (this.command != null)
		{
			try
			{
				wait(100);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
		// The command runs on the selector thread at the start of its next loop; wakeup makes that
		// happen right away.
		this.command = command;
		// Break out of select() if necessary.
		selector.wakeup();
	}

	/**
	 * The Runnable method for the Service after the Thread of this Service started. It doing the job to m
	 * anage the channel from the Server and client being registered to this Selector Multiplexer Manager.
	 * 
	 */
	public void run()
	{
		while (thisthread != null)
		{
			try
			{
				// Launch asynchronous task
				processCommands();
				// Process I/O as it becomes ready
				int n = selector.select(); // This call can be prevented using wakeup escaping
				// Zero keys usually means a wakeup. The short wait stops a tight loop when no
				// command is pending.
				if (n == 0)
				{
					if (command == null) // avoid sleep for work
					{
						synchronized (this)
						{
							wait(100);
						}
					}
					continue;
				}

				Iterator<SelectionKey> it = selector.selectedKeys().iterator();
				while (thisthread != null && it.hasNext()) // move when thread exit
				{
					// An exception on one key is logged and the loop goes on to the next key, so
					// one bad channel does not stop the service.
					SelectionKey key = it.next();

					try
					{
						if (key.isAcceptable())
						{
							acceptKey(key);
						}
						else if (key.isConnectable())
						{
							SocketClient client = (SocketClient) key.attachment();
							client.onConnectFinished(false);
						}
						else if (key.isReadable() || key.isWritable())
						{
							readwriteSocketData(key);
						}
					}
					catch (Exception e)
					{
						// Any exception handling the key is logged, then the next key is handled.
						DebugUtil.printStackTrace(e);
					}
					finally
					{
						it.remove(); // always move this key off selected set
					}
				}
			}
			catch (IOException e)
			{
				DebugUtil.printStackTrace(e); // If select() throws exception, what can we do?
			}
			catch (Exception e)
			{
				DebugUtil.printStackTrace(e); // If select() throws exception, what can we do?
			}
		}

		// close all channels still registered in the selector
		Iterator<SelectionKey> it = selector.keys().iterator();
		while (it.hasNext())
		{
			SelectionKey key = it.next();
			Object o = key.attachment();

			try
			{
				if (o instanceof SocketClient)
				{
					SocketClient client = (SocketClient) o;
					key.channel().close();

					if (client != null)
					{
						client.onChannelClose();
					}
				}
				else if (o instanceof NioSocketServer)
				{
					NioSocketServer socketserver = (NioSocketServer) o;
					key.channel().close();
					socketserver.onChannelClose();
				}
			}
			catch (IOException e)
			{
				DebugUtil.printStackTrace(e);
			}
		}
		try
		{
			selector.close();
		}
		catch (IOException e)
		{
			DebugUtil.printStackTrace(e);
		}
	}

	/**
	 * To play the work from a Command after being assigned to the Service.
	 * 
	 * @return true if a command was processed, false if there was none.
	 */
	private synchronized boolean processCommands()
	{
		if (command == null)
		{
			return false;
		}

		// Any failure in setDone is swallowed; the finally block always frees the slot so waiting
		// callers can go on.
		try
		{
			try
			{
				System.out.println("Server.processCommand, command.invoke()");
				command.invoke();
			}
			catch (Exception e)
			{
				DebugUtil.printStackTrace(this, e);
				// The exception is saved on the command so whoever issued it can read it after
				// done is set.
				command.e = e;
			}
			command.setDone();
		}
		catch (Exception e)
		{
			return true;
		}
		finally
		{
			command = null;
		}
		return true;
	}

	/**
	 * To accept keys of channels from a particular channel.
	 * 
	 * @param key the selector key present the channel to accept.
	 * @throws Exception if any exception occurs.
	 */
	private void acceptKey(SelectionKey key) throws Exception
	{
		NioSocketServer socketserver = (NioSocketServer) key.attachment();
		socketserver.doAccept();
	}

	/**
	 * Register the channel to the selection manager of the Serverice with the assigned key operation code.
	 * 
	 * @param channel the assigned Selectchannel to register.
	 * @param ops the key operation code.
	 * @return the Selection key return when Channel is being registered or null if nothing happens.
	 * @throws IOException for any input output error.
	 */
	protected synchronized SelectionKey registerChannel(SelectableChannel channel, int ops) throws IOException
	{
		if (channel == null)
		{
			return null;
		}

		// Nonblocking mode is required before a channel can be registered with a selector. The
		// wakeup lets register go ahead while select is blocked.
		channel.configureBlocking(false);
		selector.wakeup();
		// The key comes back unattached, so callers must attach their handler before the next
		// event is routed.
		SelectionKey key = channel.register(selector, ops);
		return key;
	}

	/**
	 * Cancel the selection key of the channel in the selector.
	 * 
	 */
	protected synchronized void unregisterChannel(SelectableChannel channel)
	{
		if (channel != null)
		{
			SelectionKey key = channel.keyFor(selector);
			if (key != null)
			{
				selector.wakeup();
				key.cancel();
			}
		}
	}

	/**
	 * Set property for the ClientChannel in the Selector.
	 * 
	 * @param client the client to doing the job of the Servicing.
	 * @param keyopsON the key operation codes to turn on.
	 * @param keyopsOFF the key operation codes to turn off.
	 */
	protected synchronized void turnClientOptions(SocketClient client, int keyopsON, int keyopsOFF)
	{
		// Clients without a channel or a key are ignored, so they can be called after close
		// without error.
		if (client == null)
			return;
		SocketChannel channel = client.channel();
		if (channel != null)
		{
			SelectionKey key = channel.keyFor(selector);
			if (key != null)
			{
				selector.wakeup(); // this cause change the per-handle set
				// The off bits are cleared before the on bits are set, so a bit present in both
				// ends up on.
				key.interestOps((key.interestOps() & ~keyopsOFF) | keyopsON);
			}
		}
	}

	/**
	 * Call the doNetAction() method of the client channel due to the read and write activity known so that
	 * it will doing the read and write job on the channel. At this time the Service only read from the ch
	 * annel and response to the Server.
	 * 
	 * @param key the key signal for the channel.
	 * @throws Exception if any exception occurs
	 */
	protected void readwriteSocketData(SelectionKey key) throws Exception
	{
		SocketClient client = (SocketClient) key.attachment();

		if (client != null)
		{
			// A null attachment is ignored here, but other key types reaching this path would fail
			// the cast.
			client.doNetAction(key.isReadable(), key.isWritable());
		}
	}

	/**
	 * Create a Client served by this Service.
	 * 
	 * @return the new Client.
	 * @throws IOException if the Service is not started.
	 */
	@Override
	public IClientIF createClient() throws IOException
	{
		synchronized (this)
		{
			if (thisthread == null)
			{
				throw new IOException("The Nio Service is not started");
			}
			// The side flag is shared by the whole service, and the last create call decides its
			// value.
			isServerThreadPool = false;
			SocketClient client = new SocketClient(this);
			return client;
		}
	}

	/**
	 * Create a Server served by this Service.
	 * 
	 * @return the new Server.
	 * @throws IOException if the Service is not started.
	 */
	@Override
	public IServerIF createServer() throws IOException
	{
		synchronized (this)
		{
			if (thisthread == null)
			{
				throw new IOException("The Nio Service is not started");
			}
			isServerThreadPool = true;
			NioSocketServer server = new NioSocketServer(this);
			return server;
		}
	}

	/**
	 * Start the Service of the NIO of the client/server.
	 * 
	 * @param concurrentthreads the number of the threads use in the servicing Communication. Between 1
	 * and 30.
	 * @throws IOException if any error occurs.
	 */
	public void start(int concurrentthreads) throws IOException
	{
		synchronized (this)
		{
			// Values outside 1 to 30 are silently ignored, and the previous count stays in effect.
			if (concurrentthreads > 0 && concurrentthreads <= MAX_CONCURRENT_THREADS)
			{
				CONCURRENT_THREADS = concurrentthreads;
			}
			initPool();
			if (thisthread != null)
			{
				throw new IOException("The Nio Service is already started");
			}
			synchronized (this)
			{
				if (thisthread == null)
				{
					// The selector is opened before the thread starts, so run never sees it as
					// null.
					thisthread = new Thread(this);
					selector = Selector.open();

					thisthread.start();
				}
			}
		}
	}

	protected void initPool()
	{
	}

	protected void exitPool()
	{
	}
}
