/*
 * Decodes basic Base64 bytes with the JDK decoder; malformed input throws
 * IllegalArgumentException.
 */
package com.qualevo.basic;

/**
 * Base64解码, 用于启动参数
 */
public class Base64 {
	public static byte[] decode(byte[] data) {
		return java.util.Base64.getDecoder().decode(data);
	}
}
