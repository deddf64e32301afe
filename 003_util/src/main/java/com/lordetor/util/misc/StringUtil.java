package com.lordetor.util.misc;

/**
 * Static string helpers.
 */
public class StringUtil {
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Two hex digits a byte, with nothing between them: {0x0A, (byte) 0xFF} gives "0AFF".
	 */
	public static String toHexString(byte[] buffer){
		StringBuilder s = new StringBuilder(buffer.length * 2);
		for (byte b : buffer){
			// The mask after the shift drops sign bits, so (byte) 0xFF >> 4, which is -1, becomes
			// index 15.
			s.append(HEX_DIGITS[(b >> 4) & 0xF]);
			s.append(HEX_DIGITS[b & 0xF]);
		}
		return s.toString();
	}
}
