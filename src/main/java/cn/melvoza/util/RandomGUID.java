/*
 * Builds a 32-character lowercase hex identifier by MD5-hashing the millisecond clock, the
 * nanosecond clock and a SecureRandom long joined with colons.
 */
package cn.melvoza.util;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * 随机唯一标识，valueAfterMD5为32位十六进制字符串
 */
public class RandomGUID {
	private static final SecureRandom random = new SecureRandom();

	public String valueAfterMD5;

	public RandomGUID() {
		try {
			byte[] seed = (System.currentTimeMillis() + ":" + System.nanoTime() + ":" + random.nextLong()).getBytes("UTF-8");
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(seed)) {
				// b & 0xFF turns each byte into 0 to 255, so each gives exactly two digits, e.g.
				// 10 gives "0a" and -1 gives "ff".
				sb.append(String.format("%02x", b & 0xFF));
			}
			valueAfterMD5 = sb.toString();
		} catch (Exception e) {
			// Checked failures from the digest or encoding lookup become unchecked, so callers
			// need no try block.
			throw new IllegalStateException(e);
		}
	}
}
