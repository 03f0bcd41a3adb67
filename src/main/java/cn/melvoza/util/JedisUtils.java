/*
 * Stores and loads Java objects in Redis under string keys: set serializes the value with
 * ObjectOutputStream and writes the bytes, optionally with an expiry, and get reads the bytes back
 * and deserializes them. One JedisPool is built on first use from configuration and shared by
 * both.
 */
package cn.melvoza.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Redis存取：对象以Java序列化形式按key保存，地址取application.properties的redis.host、redis.port
 */
public class JedisUtils {
	private static JedisPool pool;

	/**
	 * Synchronized so concurrent first calls build only one pool; a missing or non-numeric
	 * redis.port makes parseInt throw here.
	 */
	private static synchronized JedisPool getPool() {
		if (pool == null) {
			ConfigHelper config = ConfigHelper.getInstance();
			pool = new JedisPool(new JedisPoolConfig(), config.getConfig("redis.host"),
					Integer.parseInt(config.getConfig("redis.port")));
		}
		return pool;
	}

	public static void set(String key, Object value) throws Exception {
		set(key, value, 0);
	}

	/**
	 * @param minutes 有效期（分钟），0为不过期
	 */
	public static void set(String key, Object value, int minutes) throws Exception {
		// The value must be Serializable, otherwise writeObject throws before any connection is
		// taken.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(value);
		out.close();
		Jedis jedis = getPool().getResource();
		try {
			// Minutes become seconds for SETEX, e.g. 5 gives 300; zero or negative minutes store
			// without expiry.
			if (minutes > 0) {
				// Key bytes are UTF-8, matching get, so the same string always maps to the same
				// Redis key.
				jedis.setex(key.getBytes("UTF-8"), minutes * 60, bytes.toByteArray());
			} else {
				jedis.set(key.getBytes("UTF-8"), bytes.toByteArray());
			}
		} finally {
			// Hands the connection back to the pool even when the write fails.
			jedis.close();
		}
	}

	public static Object get(String key) throws Exception {
		Jedis jedis = getPool().getResource();
		byte[] data;
		try {
			data = jedis.get(key.getBytes("UTF-8"));
		} finally {
			jedis.close();
		}
		// A missing key gives null; a stored null value also reads back as null, so the two cases
		// can't be told apart.
		if (data == null) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
