/*
 * Wraps the mrapi messaging interface for one local application connection. The constructor calls
 * initial, which records the source and destination user and app IDs the first time. initial then
 * calls Mr2Init with master and slave front-end addresses from szt.properties, doing so only until
 * it succeeds, and again after destroy. send and receive first check that a message's four IDs
 * match the recorded ones, then call Mr2Send or Mr2Receive3. receive hands the raw bytes to
 * SztReceiveParse. initial and destroy share a lock over connInfo and initValue.
 */
package cn.melvoza.soa.api.message.impl;

import cn.melvoza.soa.api.model.SztMessageReceive;
import cn.melvoza.soa.api.model.SztMessageSend;
import cn.melvoza.util.BaseException;
import cn.melvoza.util.ConfigHelper;

import com.sscc.fdep.mrapi;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SztCommunication {

	private static Logger logger = LoggerFactory
			.getLogger(SztCommunication.class);
	private static final String FILENAME = "szt.properties";
	private Lock lock = new ReentrantLock();
	private SztMessageSend connInfo;
	/**
	 * Holds the handle returned by Mr2Init: 0 means not yet initialized or failed, and a positive
	 * value makes initial skip Mr2Init.
	 */
	private int initValue = 0;

	public final static String ENCODE = "GBK";

	// 字符串分隔符
	public final static char SPLIT = 0x01;

	/**
	 * The message supplies the connection IDs and the app password used by Mr2Init.
	 */
	public SztCommunication(SztMessageSend message) throws BaseException {
		if (message == null) {
			throw new BaseException("SZT006", "没有初始化的连接信息");
		}
		initial(message);
	}

	/**
	 * 发送消息
	 * 
	 * @param message
	 * @return
	 * @throws BaseException
	 */
	public String send(SztMessageSend message) throws BaseException {
		if (message == null) {
			throw new BaseException("SZT001", "请求信息不能为空");
		}

		check(message);
		logger.info("准备往深圳通发送数据：" + message);
		// The package ID is created per send from the source app ID and passed to Mr2Send as a
		// string.
		byte[] szCreatePkgId = mrapi.Mr2CreatePkgID(message.getSourceappid()); // 产生包ID
		String PkgID = bytesToString(szCreatePkgId);// 将包ID转换为字符串
		String result = mrapi.Mr2Send(
				message.getData(), // 发送消息包，最大内容为30720－1

				message.getSourceuserid(), // 发送方用户ID

				message.getSourceappid(), // 发送方AppID

				message.getDestuserid(), // 接收方UserID

				message.getDestappid(), // 接收方AppID

				PkgID, // 发送包ID号

				message.getCorrPkgID(), // 关联发送包号

				message.getUserData1(), // 客户相关标识1

				message.getUserData2(), // 客户相关标识2

				message.getMsgType(), // 消息类型

				message.getFlag(), // 发送选项，该参数暂时没有使用

				message.getBizType(), // 业务类型，用来描述发送方的业务特点

				message.getPriority(), // 发送优先级

				message.getSensitiveLevel(), // 敏感程度

				message.getiMillSecTimeo()); // 消息超时时间 毫秒，0为不设置
		logger.info("消息发送结果：" + result);
		// A null or blank return from Mr2Send is treated as failure (SZT002); anything else is
		// returned to the caller unchanged.
		if (result == null || result.trim().length() == 0) {
			throw new BaseException("SZT002", "消息发送失败");
		}
		return result;
	}

	/**
	 * 接收响应消息
	 * 
	 * @param message
	 * @return
	 * @throws BaseException
	 */
	public SztMessageReceive receive(SztMessageSend message)
			throws BaseException {
		if (message == null) {
			throw new BaseException("SZT001", "请求信息不能为空");
		}

		check(message);
		try {
			// The source app ID is passed twice, as the local app and as the sender, and the wait
			// is capped at 2000 ms.
			byte[] respData = mrapi.Mr2Receive3(message.getSourceappid(), // 本地AppID号

					message.getDestuserid(), // 接收方UserID

					message.getDestappid(), // 接收方AppID

					message.getSourceuserid(), // 发送方UserID

					message.getSourceappid(), // 发送方AppID

					"", // 本包ID,传空表示不按包的ID进行检索

					"", // 关联包ID,本参数目前没有使用

					message.getUserData1(), // 客户相关标识1

					message.getUserData2(), // 客户相关标识2

					2000); // 超时时间 单位：毫秒
			// Fewer than 4 bytes, including a null return such as a timeout, is rejected as SZT007
			// before parsing.
			if(respData==null || respData.length<4){
				throw new BaseException("SZT007", "接收消息失败:返回数据不正确");
			}
			
			/* 打印接收到的深圳通原始消息 */
			if (logger.isDebugEnabled()) {
				// Bytes are appended as signed Java values, so 0xFF appears as -1 in the log.
				StringBuffer sb = new StringBuffer("{");
				for (int i = 0; i < respData.length; i++) {
					sb.append(respData[i] + ",");
				}
				sb.append("}");
				logger.debug("深圳通收到的原始消息："
						+ "[" + message.getSourceappid() + "]"
						+ sb.toString());
			}
			
			SztReceiveParse parse = new SztReceiveParse(respData);
			return parse.parseMsg();
			
		} catch (BaseException be) {
			throw be;
		} catch (Exception ex) {
			logger.warn("接收消息失败", ex);
			throw new BaseException("SZT004", "接收消息失败", ex);
		}
	}

	/**
	 * 初始化
	 * 
	 * @param conn
	 *            初始化连接信息
	 * @throws BaseException
	 */
	public void initial(SztMessageSend conn) throws BaseException {
		lock.lock();
		try {
			// The IDs are fixed by the first call; later calls with different IDs do not replace
			// them, so check keeps comparing against the first set.
			if (connInfo == null) {
				connInfo = new SztMessageSend();
				connInfo.setSourceuserid(conn.getSourceuserid());
				connInfo.setSourceappid(conn.getSourceappid());
				connInfo.setDestuserid(conn.getDestuserid());
				connInfo.setDestappid(conn.getDestappid());
				connInfo.setSourceapppwd(conn.getSourceapppwd());
			}
			// An already initialized connection returns without reading configuration or calling
			// Mr2Init again.
			if (initValue > 0) {
				return;
			}

			String masterip = ConfigHelper.getInstance().getConfig(
					"server.master.ip", FILENAME);
			int masterport = Integer.parseInt(ConfigHelper.getInstance()
					.getConfig("server.master.port", FILENAME));

			String slaveip = ConfigHelper.getInstance().getConfig(
					"server.slave.ip", FILENAME);
			int slaveport = Integer.parseInt(ConfigHelper.getInstance()
					.getConfig("server.slave.port", FILENAME));

			logger.info(
					"准备初始化深圳通接口[masterip={},masterport={},appid={}]",
					new Object[] { masterip, Integer.valueOf(masterport),
							connInfo.getSourceappid() });
			// Ports are narrowed to short because Mr2Init takes short port arguments.
			initValue = mrapi.Mr2Init(connInfo.getSourceappid(), // 本地AppID号
					connInfo.getSourceapppwd(), // 本地App密码
					masterip, // 主用深圳通外联区前置机IP
					(short) masterport, // 深圳通外联区前置机端口号
					slaveip, // 备用深圳通外联区前置机IP
					(short) slaveport // 深圳通外联区前置机端口号
			);
			logger.info("深圳通初始化结果：initValue=" + initValue);
			// initValue stays 0 after a failure, so the next initial call retries Mr2Init.
			if (initValue == 0) {
				throw new BaseException("SZT005", "深圳通初始化失败");
			}

		} finally {
			lock.unlock();
		}
	}

	/**
	 * 销毁连接
	 * 
	 * @throws BaseException
	 */
	public void destroy() throws BaseException {
		lock.lock();
		try {
			// connInfo is left in place after destroy, so send and receive still validate IDs
			// against it.
			if (connInfo == null) {
				throw new BaseException("SZT006", "没有初始化的连接信息");
			}
			// initValue is reset, so a later initial call on this instance calls Mr2Init again.
			mrapi.Mr2Destroy(connInfo.getSourceappid());// 销毁本地连接，调用后本地AppID不可用
			initValue = 0;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Masking with 0xFF maps each byte to a char from 0 to 255; for example, byte -1 becomes char
	 * 255 rather than a sign-extended value.
	 */
	private String bytesToString(byte[] b) {
		StringBuffer result = new StringBuffer("");
		int length = b.length;
		for (int i = 0; i < length; i++) {
			result.append((char) (b[i] & 0xFF));
		}
		return result.toString();
	}

	private void check(SztMessageSend message) throws BaseException {
		// All four IDs must match with equals; a difference in any one gives SZT003.
		if (!message.getSourceuserid().equals(
				connInfo.getSourceuserid())
				|| !message.getSourceappid().equals(
						connInfo.getSourceappid())
				|| !message.getDestuserid().equals(
						connInfo.getDestuserid())
				|| !message.getDestappid().equals(connInfo.getDestappid())) {
			throw new BaseException("SZT003", "请求信息与初始化信息不匹配");
		}
	}

	/**
	 * Returns true when Mr2IsLinkOK reports the link is up (1), and false otherwise.
	 */
	public boolean checkLink() throws Exception {
		// connInfo is set by initial, which the constructor always calls, so this guards only
		// against a failed construction path.
		if (connInfo == null) {
			throw new Exception("没有初始化连接信息");
		}
		int result = mrapi.Mr2IsLinkOK(connInfo.getSourceappid());
		if(result!=1){// 深圳通链路检测状态：(ll_linkOK =1, ll_linkNotOK =0)
			logger.warn("深圳通链路检测状态不正常:result="+result);
		}
		return result == 1;
	}

}
