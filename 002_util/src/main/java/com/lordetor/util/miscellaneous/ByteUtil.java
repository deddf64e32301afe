/*
 * Static helpers split bytes and shorts into nibbles or bytes and join them back, masking with
 * 0xff or 0xf against sign extension.
 */
package com.lordetor.util.miscellaneous;

public class ByteUtil {

	public static short UNSIGNEDBYTE(byte octet) {
		return (short) (octet & 0xff);
	}

	public static byte LOW4BIT(byte octet) {
		return (byte) (octet & 0xf);
	}

	public static byte LOWBYTE(short word) {
		return (byte) (word & 0xff);
	}

	public static byte HIGH4BIT(byte octet) {
		return (byte) ((octet >> 4) & 0xf);
	}

	public static byte HIGHBYTE(short word) {
		return (byte) ((word >> 8) & 0xff);
	}

	public static byte MAKEBYTE(byte high, byte low) {
		// low is kept whole, so it should be 0 to 15; MAKEBYTE(0xA, 0xB) gives 0xAB.
		return (byte) ((high << 4) | (low & 0xff));
	}

	public static short MAKESHORT(byte high, byte low) {
		return (short) ((high << 8) | (low & 0xff));
	}
}
