package com.lordetor.util.ioserver;

import com.lordetor.util.exception.IOServerException;
import com.lordetor.util.misc.DebugUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <b> Description: </b></br>
 * The implement of the interface IClientIF.
 * 
 */
class SocketClient implements IClientIF
{
	/**
	 * Null means there is no connection. Connect, disconnect, detach and close callbacks set it.
	 */
	private SocketChannel  socketchannel;
	private SelectSocketServer   server;
	private IClientNotifyIF		clientnotify;
	private boolean				isInit		= false;
	private long					connectedTime	= 0;
	/**
	 * A read gets at most this many bytes, so one message may arrive as several onReceive calls,
	 * or several messages as one call.
	 */
	private ByteBuffer			readbuf			= ByteBuffer.allocateDirect(4096);
	private List<ByteBuffer>		writelist		= new LinkedList<ByteBuffer>();
	
	private Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Detach this client from the selection manager.
	 * 
	 * @return the channel carried in this client.
	 */
	protected final SocketChannel detach()
	{
		SocketChannel channel = socketchannel;
		connectedTime = 0;
		socketchannel = null;
		return channel;
	}
	
	/**
	 * The Channel carried in this client.
	 * 
	 * @return the channel carried in this client.
	 */
	protected final SocketChannel channel()
	{
		return socketchannel;
	}

	/**
	 * To attach the client to the Selector Client creator to become a the feature of the Server Side.
	 *  
	 * @param channel the Channel on which the service of the Server will function.
	 */
	protected final void attach(SocketChannel channel)
	{
		assert socketchannel == null;
		connectedTime = System.currentTimeMillis();
		socketchannel = channel;
	}

	/**
	 * Create new client with no channel were carried.
	 * 
	 * @param server the Service that will serve the client.
	 */
	public SocketClient(SelectSocketServer server)
	{
		this.server = server;

		socketchannel = null;
	}
	
	/**
	 * This method will be called by server after read/write event from selection Manager. It runs on a
	 * worker thread of the Service's pool.
	 * 
	 * @param bRead the flag to indicate the read activity if availability.
	 * @param bWrite the flag to indicate the write activity if availability.
	 * @return true if it doing process successfully.
	 * @throws IOException if any exception occurs.
	 */
	public boolean doNetAction(boolean bRead, boolean bWrite) throws IOException
	{
		// Read interest is switched on again after every event; write interest is never cleared
		// here.
		int keyops = SelectionKey.OP_READ;

		int count = 0;

		if (bRead)
		{
			// A zero-byte read does nothing; a negative count means the peer closed, and the
			// exception makes the caller close the channel.
			if ((count = socketchannel.read(readbuf)) > 0)
			{
				readbuf.flip();
				assert clientnotify != null;

				byte[] bs = new byte[count];
				readbuf.get(bs);
				// The buffer is cleared after each delivery, so unread bytes are never carried
				// into the next read.
				readbuf.clear();
				try
				{
					// Exceptions from the callback are logged so they do not end the read handling
					// for this key.
					clientnotify.onReceive(bs);
				}
				catch (Exception e)
				{
					if (logger.isWarnEnabled()) {
						logger.warn("SocketClient.doNetAction(): clientnotify.onReceive() throw exception " + e);
					}
					DebugUtil.printStackTrace(clientnotify, e);
				}
			}
			else if (count < 0)
			{
				if (logger.isInfoEnabled()) {
					logger.info("Channel has been disconnected");
				}
				throw new IOException("Channel has been disconected");
			}
		}

		if (bWrite && server.isServerSide())
		{
		}

		server.turnClientOptions(this, keyops, 0);
		return true;
	}
	
	/**
	 * To write the data to the server.
	 * 
	 * @param writebuf the ByteBuffer which containing the writing data.
	 * @param socketChannel the channel to write to.
	 * @throws IOException for any IOException if occurs.
	 */
	protected void directWrite(ByteBuffer writebuf, SocketChannel socketChannel) throws IOException
	{
		int len = 0;
		int size = writebuf.remaining();
		int i = 0;
		// Up to 10 write attempts with 100 ms sleeps, so a blocked peer can stall the caller for
		// about one second.
		while (i < 10)
		{
			len += socketChannel.write(writebuf);
			if (!writebuf.hasRemaining())
				break;
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				// An interrupt stops the retries early and stays set for the caller; the unsent
				// bytes are then reported by the exception below.
				Thread.currentThread().interrupt();
				break;
			}
			i++;
		}
		String s = String.format("Writing %1$d bytes in %2$d times, %3$d bytes sent", size, i, len);
		if (logger.isDebugEnabled()) {
			logger.debug(s);
		}
		if (writebuf.hasRemaining()) {
			throw new IOException(s);
		}
	}
	
	/**
	 * To create the connection to the server.
	 * 
	 * @param serveraddress the IP, port and other information of the server.
	 * @param nTimeOut the time out for the connecting situation. Non-Using at the time.
	 * @return 0 is the connect is operated successfully.
	 * @throws IOException if any error occurs.
	 */
	@Override
	public int connect(InetSocketAddress serveraddress, int nTimeOut) throws IOException
	{
		if (clientnotify == null)
		{
			throw new IOException("Must call init before");
		}

		if (socketchannel != null)
		{
			throw new IOException("Socket already connected");
		}
		
		// Buffered data from an earlier connection is cleared so that none of it is sent on the
		// new one.
		deletePendingData();

		try
		{
			socketchannel = SocketChannel.open();

			// The key must be attached before connect starts, so that a connect event always finds
			// this client.
			SelectionKey key = server.registerChannel(socketchannel, SelectionKey.OP_CONNECT);

			key.attach(this);

			if (logger.isInfoEnabled()) {
				logger.info("connecting to " + serveraddress + " ...");
			}
			// If the connect finishes at once, no connect event follows, so the finish is posted
			// as a command instead.
			if (socketchannel.connect(serveraddress))
			{
				SocketCommand cmd = new ConnectFinishCommand(this, true);
				try
				{
					server.serviceCommand(cmd);
				}
				catch (Exception e)
				{
					DebugUtil.printStackTrace(this, e);
					// If posting the command fails, the connect is finished straight from the
					// caller's thread instead.
					try
					{
						onConnectFinished(true);
					}
					catch (Exception e1)
					{
						DebugUtil.printStackTrace(this, e1);
					}
				}
			}
			return 0;

		}
		catch (Exception e)
		{
			// On any failure the half-open channel is closed and cleared, so connect may be called
			// again.
			try
			{
				if (socketchannel != null)
					socketchannel.close();
			}
			catch (IOException e2)
			{
				DebugUtil.printStackTrace(this, e2);
			}
			socketchannel = null;
			DebugUtil.printStackTrace(this, e);
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * To delete all the pending data.
	 * 
	 * @return 0 if no error.
	 */
	@Override
	public int deletePendingData()
	{
		synchronized (writelist)
		{
			writelist.clear();
		}
		return 0;
	}

	/**
	 * To disconnect the link between the client and the server.
	 * 
	 * @return 0 if successfully.
	 * @throws IOException for any exception if some exception occurs.
	 */
	@Override
	public int disconnect() throws IOException
	{
		if (socketchannel != null)
		{
			connectedTime = 0;
			socketchannel.close();
			socketchannel = null;
			return 0;
		}
		else
			throw new IOException("The socket is not connected");
	}

	/**
	 * To exit this client and therefore, it disconnect all current connection to the server if exist and d
	 * elete all the list of the write channel.
	 * 
	 * @return 0 if successfully exit even the channel cannot unregistered.
	 */
	@Override
	public int exit()
	{
		deletePendingData();
		// The key is cancelled before detach clears the channel reference, then the channel is
		// closed; a client with no channel is a no-op.
		server.unregisterChannel(socketchannel);
		SocketChannel channel = detach();
		if (channel != null)
		{
			try
			{
				channel.close();
			}
			catch (IOException e)
			{
				DebugUtil.printStackTrace(this, e);
			}
		}
		return 0;
	}
	
	/**
	 * The maximum length of data that can be sent at once. Currently it is fixed at 4k.
	 * 
	 * @return the maximum length.
	 */
	@Override
	public int getLengthCanSend()
	{
		return 4096;
	}

	/**
	 * To get the remote InetSocket address of the channel in the Client client.
	 * 
	 * @return the InetSocketAddress.
	 */
	@Override
	public InetSocketAddress getRemoteAddress()
	{
		if (socketchannel != null)
			return new InetSocketAddress(socketchannel.socket().getInetAddress(),
					socketchannel.socket().getPort());
		return null;
	}

	/**
	 * To init the client notify from the IClientNotifyIF during the creation of the Server.
	 * 
	 * @param clientnotify the assigned IClientNotifyIF.
	 * @return 0 if no error, -1 if already initialized.
	 */
	@Override
	public int init(IClientNotifyIF clientnotify)
	{
		// A client can be initialized only once; later calls return -1 and keep the first notify.
		if (!isInit)
		{
			this.clientnotify = clientnotify;
			isInit = true;
			return 0;
		}
		else
			return -1;
	}

	/**
	 * The client is ready to send data if the channel is opened and the client is initialized.
	 * 
	 * @return true if it is ready. false if not.
	 */
	@Override
	public boolean isReady2Send()
	{
		if (socketchannel != null)
		{
			return isInit;
		}
		return false;
	}

	/**
	 * The method to send the byte array to the Server
	 * 
	 * @param data the byte array to send to the server.
	 * @param priority the priority of the data being sent.
	 * @return 0 if no error occur.
	 * @throws IOServerException exception for any exception if occurs.
	 */
	@Override
	public int send(final byte[] data, int priority) throws IOServerException
	{
		// Read once, as another thread may clear the field on a disconnect.
		SocketChannel channel = socketchannel;
		if (channel == null || !isReady2Send())
			throw new IOServerException("The Socket is not ready");
		if (data == null)
			throw new IOServerException("Null data");
		// Limited to the fixed size that getLengthCanSend reports.
		if (data.length > 4096)
			throw new IOServerException("The length to send over maximum length can send");

		ByteBuffer buf = ByteBuffer.wrap(data);
		try
		{
			// Written directly from the caller's thread, not through the write list, and blocks
			// through the retry loop.
			directWrite(buf, channel);
		}
		catch (IOException e)
		{
			throw new IOServerException(e);
		}
		return 0;
	}

	/**
	 * The Service attached this client.
	 * 
	 * @return the Service of the client
	 */
	final public SelectSocketServer getServer()
	{
		return server;
	}

	/**
	 * Close the channel due to the callback from notify. This Client is no longer been functioned.
	 * 
	 */
	public void onChannelClose()
	{
		if (clientnotify != null)
		{
			try
			{
				clientnotify.onDisconnect();
			}
			catch (Exception e)
			{
				DebugUtil.printStackTrace(clientnotify, e);
			}
		}
		socketchannel = null;
	}

	/**
	 * To check the remain writing buffers.
	 * 
	 * @return true if there exist more writing buffers remaining. false if not.
	 */
	public boolean hasRemaining()
	{
		return !writelist.isEmpty();
	}
	
	/**
	 * To do the Client's connection running alone after it has been constructed successfully.
	 * 
	 * @param alreadyConnected true for its connection is already running.
	 */
	public void onConnectFinished(boolean alreadyConnected)
	{
		boolean bIsConnected = false;
		try
		{
			// finishConnect throws on a refused or failed connect, and that is handled as not
			// connected.
			if (alreadyConnected || socketchannel.finishConnect())
			{
				// OP_CONNECT is cleared while read and write are turned on; if it stayed on, the
				// selector would keep reporting it.
				server.turnClientOptions(this, SelectionKey.OP_READ | SelectionKey.OP_WRITE, SelectionKey.OP_CONNECT);
				bIsConnected = true;
				connectedTime = System.currentTimeMillis();
			}
		}
		catch (IOException e)
		{
			DebugUtil.printStackTrace("SocketClient.onConnected():" + e, e);
		}
		try
		{
			// On failure the channel is unregistered, closed and cleared before the notify runs,
			// so the client can connect again.
			if (!bIsConnected)
			{
				server.unregisterChannel(socketchannel);
				try
				{
					socketchannel.close();
				}
				catch (Exception e)
				{
					DebugUtil.printStackTrace(e);
				}
				socketchannel = null;
			}
			// The notify is always told the result, on success and on failure alike.
			clientnotify.onConnect(bIsConnected);
		}
		catch (Exception e)
		{
			if (logger.isWarnEnabled()) {
				logger.warn("Call clientnotify.onConnect(" + bIsConnected + ") throw exception: " + e);
			}
			DebugUtil.printStackTrace(clientnotify, e);
		}
	}

	/**
	 * The Channel is connected or not.
	 * 
	 * @return true if the channel carried in this client is connected to the Server.
	 */
	public boolean isConnected()
	{
		if (socketchannel == null)
			return false;
		return socketchannel.isConnected();
	}

	public long getConnectedTime()
	{
		return connectedTime;
	}
}
