/*
 * Hands a result from a producer to a poller through JedisUtils. The producer stores the value
 * under the token and a status under token + "_status". The poller checks that status at fixed
 * intervals until success, failure or timeout.
 */
package cn.melvoza.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AsyncHandleHelper {
	private static Logger logger = LoggerFactory
			.getLogger(AsyncHandleHelper.class);
	private static final String SETDATASUCC = "0";
	private static final String SETDATAFAIL = "1";

	/**
	 * The status is written only after the value is stored, so a poller that sees success can read
	 * the value. If storing fails, the status records "1|" plus the error message instead.
	 */
	public static void set(String token, Object object) {
		try {
			JedisUtils.set(token, object, 5);
			setSucc(token);
		} catch (Exception e) {
			setFail(token, e.getMessage());
		}
	}

	/**
	 * 设置成功
	 * 
	 * @param token
	 */
	public static void setSucc(String token) {
		try {
			JedisUtils.set(token + "_status", SETDATASUCC);
		} catch (Exception e) {
			logger.warn("", e);
		}
	}

	/**
	 * 设置失败
	 * 
	 * @param token
	 * @param errmsg
	 */
	public static void setFail(String token, String errmsg) {
		try {
			JedisUtils.set(token + "_status", SETDATAFAIL + "|" + errmsg);
		} catch (Exception e) {
			logger.warn("", e);
		}
	}

	/**
	 * 异步获取结果
	 * 
	 * @param token
	 * @param recvTime
	 *            接收时间 单位：秒
	 * @param sleepTime
	 *            每次sleep时间。单位：秒
	 * @return
	 * @throws Exception
	 */
	public static Object get(String token, long recvTime, long sleepTime)
			throws Exception {
		// Both times arrive in seconds and are turned into milliseconds. The loop polls
		// recvTime/sleepTime times, so 10 and 3 give 3 polls over about 9 seconds. A sleepTime of
		// 0 throws ArithmeticException.
		recvTime = recvTime * 1000;
		sleepTime = sleepTime * 1000;

		long forTimes = recvTime / sleepTime;
		for (int i = 0; i < forTimes; i++) {
			String status = "";
			if (JedisUtils.get(token + "_status") != null) {
				status = (String) JedisUtils.get(token + "_status");
				// Status "0" with the value still missing keeps polling. Any other status is split
				// on "|" and its message part is thrown.
				if (status.startsWith(SETDATASUCC)) {// 成功
					Object resultObj = JedisUtils.get(token);
					if (resultObj != null) {
						return resultObj;
					}
				} else {// 失败
					throw new Exception(status.split("\\|")[1]);
				}
			}
			Thread.sleep(sleepTime);
		}
		throw new Exception("排行榜任务执行超时");
	}
}
