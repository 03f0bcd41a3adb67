package com.sscc.fdep;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the Shenzhen communication SDK: an in-memory message switch inside this JVM. Mr2Send
 * queues a message for its destination; Mr2Receive3 hands the local app the oldest message queued
 * for it from the named sender, in the byte layout of the real SDK (4-byte code, package ids,
 * user and app ids, user data, then the body), or the 4 bytes "NULL" when there is none.
 */
public class mrapi {
	private static final Map<String, Boolean> apps = new ConcurrentHashMap<String, Boolean>();
	private static final List<Object[]> queue = new LinkedList<Object[]>();
	private static final AtomicLong pkgSeq = new AtomicLong();

	public static int Mr2Init(String appId, String appPwd, String ip, short port, String ip2, short port2) {
		apps.put(appId, Boolean.TRUE);
		return 1;
	}

	public static void Mr2Destroy(String appId) {
		apps.remove(appId);
	}

	public static int Mr2IsLinkOK(String appId) {
		return apps.containsKey(appId) ? 1 : 0;
	}

	public static byte[] Mr2CreatePkgID(String appId) {
		return (appId + "-" + System.currentTimeMillis() + "-" + pkgSeq.incrementAndGet()).getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * Returns the package id, or null when the sending app is not initialised.
	 */
	public static String Mr2Send(byte[] data, String srcUser, String srcApp, String destUser, String destApp,
			String pkgId, String corrPkgId, String userData1, String userData2, String msgType, byte flag,
			byte bizType, byte priority, byte sensitiveLevel, int timeout) {
		if (!apps.containsKey(srcApp)) {
			return null;
		}
		synchronized (queue) {
			queue.add(new Object[] { srcUser, srcApp, destUser, destApp, pkgId, corrPkgId, userData1, userData2,
					data == null ? new byte[0] : data });
		}
		return pkgId;
	}

	/**
	 * Takes the oldest message sent by (srcUser, srcApp) to (destUser, destApp) for the local app.
	 */
	public static byte[] Mr2Receive3(String localApp, String srcUser, String srcApp, String destUser,
			String destApp, String pkgId, String corrPkgId, String userData1, String userData2, int timeout) {
		Object[] found = null;
		synchronized (queue) {
			for (Iterator<Object[]> it = queue.iterator(); it.hasNext();) {
				Object[] m = it.next();
				if (m[0].equals(srcUser) && m[1].equals(srcApp) && m[2].equals(destUser) && m[3].equals(destApp)
						&& destApp.equals(localApp)) {
					found = m;
					it.remove();
					break;
				}
			}
		}
		if (found == null) {
			return "NULL".getBytes(StandardCharsets.US_ASCII);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		field(out, "0000", 4);
		field(out, (String) found[4], 64);
		field(out, (String) found[5], 64);
		for (int i = 0; i < 4; i++) {
			field(out, (String) found[i], 32);
		}
		field(out, (String) found[6], 256);
		field(out, (String) found[7], 256);
		byte[] body = (byte[]) found[8];
		out.write(body, 0, body.length);
		return out.toByteArray();
	}

	// 定长字段，不足部分补0字节
	private static void field(ByteArrayOutputStream out, String value, int length) {
		byte[] b = new byte[length];
		if (value != null) {
			byte[] v = value.getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(v, 0, b, 0, Math.min(v.length, length));
		}
		out.write(b, 0, length);
	}
}
