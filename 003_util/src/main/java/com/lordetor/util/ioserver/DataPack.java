package com.lordetor.util.ioserver;

import com.lordetor.util.exception.IOServerException;

import java.nio.ByteBuffer;

/**
 * <b> Description: </b></br>
 * Class for pack and unpack data into the Data Segment of a Communication package follow the format: </br>
 * 4 bytes - Begin flag value. (0xCDCDCDCD) </br>
 * 4 bytes - the size of the data segment. (Integer) </br>
 * = data.length followed the above format bytes, the option fixed bytes of data segment. </br>
 * 4 bytes - end flag value. (0xEFEFEFEF) </br>
 * </br>
 */
public class DataPack
{
	/**
	 * Frames are read and written big-endian, the ByteBuffer default, so both ends must agree on
	 * byte order.
	 */
	private static final int	BEGIN_MARK		= 0xCDCDCDCD;
	private static final int	END_MARK			= 0xEFEFEFEF;
	/**
	 * Payloads larger than this are rejected when unpacking, but pack does not check this limit.
	 */
	private static final int	MESSAGE_MAX_SIZE	= 2048;

	private final byte[]			data;
	private final byte[]			remaindata;

	/**
	 * The constructor with specialized 2 byte array value.
	 * 
	 * @param data the byte array present the data segment.
	 * @param remaindata the redundant byte array.
	 */
	DataPack(byte[] data, byte[] remaindata)
	{
		this.data = data;
		this.remaindata = remaindata;
	}

	/**
	 * To pack the data into the data segment.
	 * 
	 * @param data the entering byte array.
	 * @return the encapsulated data pack.
	 * @throws IOServerException if occur any error
	 */
	public static DataPack pack(byte[] data) throws IOServerException
	{
		if (data == null)
		{
			throw new IOServerException(new NullPointerException("The data argument cannot be null"));
		}

		// Twelve extra bytes: begin mark, length and end mark at four bytes each. A 5 byte payload
		// gives a 17 byte frame.
		byte[] msg = new byte[data.length + 12];
		ByteBuffer buf = ByteBuffer.wrap(msg);
		buf.putInt(BEGIN_MARK);
		buf.putInt(data.length);
		buf.put(data);
		buf.putInt(END_MARK);

		buf.flip();
		// The remainder is always null for a packed frame; only unpack fills it.
		return new DataPack(msg, null);
	}

	/**
	 * To pack the data into the data segment without using encapsulation DataPack.
	 * 
	 * @param data the entering byte array.
	 * @return the encapsulated data pack in byte array after packing.
	 * @throws IOServerException if occur any error
	 */
	public static byte[] pack1(byte[] data) throws IOServerException
	{
		if (data == null)
		{
			throw new IOServerException(new NullPointerException("The data argument cannot be null"));
		}

		byte[] msg = new byte[data.length + 12];
		ByteBuffer buf = ByteBuffer.wrap(msg);
		buf.putInt(BEGIN_MARK);
		buf.putInt(data.length);
		buf.put(data);
		buf.putInt(END_MARK);

		buf.flip();
		return msg;
	}

	/**
	 * To unpack the data pack and return the clear data.
	 * 
	 * @param data the data encapsulated.
	 * @return return the DataPack containing the clear data and the redundant data(if any).
	 * @throws IOServerException
	 */
	public static DataPack unpack(byte[] data) throws IOServerException
	{
		if (data == null)
		{
			throw new IOServerException(new NullPointerException("The data argument cannot be null"));
		}

		ByteBuffer buf = ByteBuffer.wrap(data);
		// Returns null when the frame is not complete yet; the DataPack then holds null data and
		// the whole input as remainder.
		byte[] pkgdata = unpack(buf);
		int available = buf.remaining();
		byte[] remain = null;
		// Bytes after the first frame are kept so the caller can unpack the next frame from them.
		if (available > 0)
		{
			remain = new byte[available];
			buf.get(remain);
		}
		return new DataPack(pkgdata, remain);
	}

	/**
	 * To Unpack data from the ByteBuffer.
	 *
	 * @param buf the ByteBuffer contains data to unpack.
	 * @return the clear data. Null if data is not enough.
	 * @throws IOServerException
	 */
	public static byte[] unpack(ByteBuffer buf) throws IOServerException
	{
		if (buf == null)
		{
			throw new IOServerException(new NullPointerException("The data argument cannot be null"));
		}
		// A complete frame needs at least 13 bytes, since the payload is never empty, so twelve or
		// fewer means wait for more.
		if (buf.remaining() <= 12)
		{
			return null;
		}

		// Each failure path restores this position, so the caller's buffer is left unconsumed and
		// can be retried or inspected.
		int pos = buf.position();
		if (buf.getInt() != BEGIN_MARK)
		{
			buf.position(pos);
			throw new IOServerException("Not a Vc Message");
		}

		int size = buf.getInt();
		// A zero, negative or oversized length is treated as a corrupt frame, not as a short read.
		if (size <= 0 || size > MESSAGE_MAX_SIZE)
		{
			buf.position(pos);
			throw new IOServerException("No corresponding Vc Message with size " + size);
		}
		// A partial frame leaves the buffer where it was and returns null, so more bytes can be
		// appended and the call repeated.
		if (buf.remaining() < size + 4) // only 4 bytes is END_MARK
		{
			buf.position(pos);
			return null;
		}

		byte[] pkgdata = new byte[size];
		buf.get(pkgdata);
		if (buf.getInt() != END_MARK)
		{
			buf.position(pos);
			throw new IOServerException("Not a Vc Message");
		}
		return pkgdata;
	}

	/**
	 * Get the clear data.
	 * 
	 * @return the data in byte array.
	 */
	public final byte[] getData()
	{
		return data;
	}

	/**
	 * Get the redundant data.
	 * 
	 * @return the redundant data in byte array.
	 */
	public final byte[] getRemaindata()
	{
		return remaindata;
	}
}
