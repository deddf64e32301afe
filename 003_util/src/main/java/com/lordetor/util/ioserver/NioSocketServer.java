package com.lordetor.util.ioserver;

import com.lordetor.util.misc.DebugUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * <b> Description: </b></br>
 * The Server implement the IServerIF interface.
 *
 */
class NioSocketServer implements IServerIF
{
	/**
	 * Define the size of some Buffers in the system.
	 */
	public static int	BUFFERSIZE_16K	= 16384;
	/**
	 * These sizes are public and not final, so any code may change them at run time.
	 */
	public static int	BUFFERSIZE_8K	= 8192;
	public static int	BUFFERSIZE_4K	= 4096;

	private IServerNotifyIF			servernotify			= null;

	private SelectSocketServer		server					= null;

	private ServerSocketChannel	serverChannel		= null;

	/**
	 * The constructor with assigned Service
	 * @param server the Service.
	 */
	public NioSocketServer(SelectSocketServer server)
	{
		this.server = server;
	}

	/**
	 * To stop the server, release the Service for this temporary.
	 */
	@Override
	public int exit()
	{
		try
		{
			// Any error while unlistening is only printed, so exit always drops its references and
			// returns 0.
			unListen();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		server = null;
		servernotify = null;
		serverChannel = null;
		return 0;
	}

	/**
	 * To init the server Notify for the Server.
	 * @param serverNotify the IServerNotifyIF representing all activity of the server.
	 */
	@Override
	public int init(IServerNotifyIF serverNotify) throws IOException
	{
		// A notify can be set only once; a second init throws instead of replacing the first.
		if (servernotify == null)
		{
			servernotify = serverNotify;
			return 0;
		}

		throw new IOException("Server Already Initialized");
	}

	/**
	 * Begin to listen to the Client request, Bind the ServerSocketChannel in the Defined port in the loc
	 * al host.
	 * 
	 * @param port the port to bind to.
	 * @return the status to the operation.
	 */
	@Override
	public int listen(int port) throws IOException
	{
		// Only one bind is allowed per server object, and init must come first because accepts
		// call the notify.
		if (serverChannel != null)
			throw new IOException("The socket has been listen");
		if (servernotify == null)
			throw new IOException("Must Call Init before");

		SelectionKey key = null;

		try
		{
			// Create the server socket channel; registration switches it to nonblocking mode

			serverChannel = ServerSocketChannel.open();
			ServerSocket serverSocket = serverChannel.socket();
			serverSocket.bind(new InetSocketAddress(port));
			// The key carries this server so that the selector loop can send accept events to
			// doAccept.
			key = server.registerChannel(serverChannel, SelectionKey.OP_ACCEPT);
			key.attach(this);
			return 0;
		}
		catch (IOException e)
		{
			// The channel is closed on failure but the field is kept, so a later listen call still
			// throws "has been listen".
			if (serverChannel != null)
				serverChannel.close();
			DebugUtil.printStackTrace("NioSocketServer.listen(): Exception while listening on port " + port, e);
			throw e;
		}
		catch (Exception e)
		{
			if (serverChannel != null)
				serverChannel.close();
			DebugUtil.printStackTrace("NioSocketServer.listen(): Exception while listening on port " + port, e);
			// Non-IO failures are wrapped so callers deal only with IOException; the original
			// stack trace is only logged.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * To stop the listening of the Server in the local host. It will Unregister all the channel from the S
	 * election Manager and also call the callback close to the server notify.
	 * 
	 * @return 0 if success, otherwise if fails.
	 */
	@Override
	public int unListen() throws IOException
	{
		if (serverChannel != null)
		{
			// The key is cancelled before the channel is closed and cleared, so onClose is reported
			// once and a later unListen or exit does nothing.
			server.unregisterChannel(serverChannel);
			serverChannel.close();
			serverChannel = null;
			servernotify.onClose();
			return 0;
		}

		return -1;
	}

	/**
	 * To accept any client that sent connect request via its ServerSocketChannel or client that created its
	 * client and bound Socket to a channel.
	 * 
	 * @throws IOException if any exception occurs.
	 */
	public void doAccept() throws IOException
	{
		// Runs on the selector thread after an accept event. The accepted channel is attached
		// before the notify sees the client.
		SocketChannel channel = serverChannel.accept();
		SocketClient client = new SocketClient(server);
		client.attach(channel);

		IClientNotifyIF clientnotify = servernotify.onAccepted(client);

		// Returning null from onAccepted rejects the connection, and the socket is closed without
		// ever being registered.
		if (clientnotify != null)
		{
			client.init(clientnotify);
			SelectionKey clientkey = server.registerChannel(channel, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
			clientkey.attach(client);
		}
		else
		{
			channel.close();
		}
	}

	/**
	 * Called by the Service when the server channel has been closed. Notifies the close and releases the
	 * server.
	 *
	 */
	public void onChannelClose()
	{
		// onClose may already have run during unListen; here it runs again before the exit call
		// below.
		if (servernotify != null)
		{
			servernotify.onClose();
		}
		serverChannel = null;
		exit();
	}
}
