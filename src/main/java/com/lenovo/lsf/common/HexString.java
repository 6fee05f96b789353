/*
 * Turns bytes into lower-case hex text, two digits per byte.
 */
package com.lenovo.lsf.common;

/**
 * Hex text of bytes, two lower-case digits a byte.
 */
public class HexString {

	public static String toString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking after the shift handles negative bytes: -1 gives 15 and 15, so "ff".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
