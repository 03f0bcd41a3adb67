/*
 * Routes send and receive requests to one SztCommunication per sender/receiver pair, built on
 * first use and cached in a concurrent map keyed by the four user and app IDs joined with '|'.
 * send and receive reject a null request with code SZT001, then fetch the channel through
 * getSztCommunication and delegate to it. close walks the cached channels and calls destroy on
 * each, logging any exception so the remaining channels are still processed.
 */
package cn.melvoza.soa.api.message.impl;

import cn.melvoza.soa.api.message.SztMessageService;
import cn.melvoza.soa.api.model.SztMessageReceive;
import cn.melvoza.soa.api.model.SztMessageSend;
import cn.melvoza.util.BaseException;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 深证通消息服务SDK客户端实现
 */
public class SztMessageServiceImpl implements SztMessageService {
	private static Logger logger = LoggerFactory.getLogger(SztMessageServiceImpl.class);

	private Lock lock = new ReentrantLock();//定义锁，生成对应发送机构的消息服务

	//key = SourceUserID + "|" + SourceAppID + "|" + DestUserID + "|" + DestAppID
	private ConcurrentHashMap<String, SztCommunication> comms = new ConcurrentHashMap<String, SztCommunication>();

	public String send(SztMessageSend message) throws BaseException  {
		if(message == null) {
			throw new BaseException("SZT001","请求信息不能为空");
		}
		SztCommunication comm = this.getSztCommunication(message);
		return comm.send(message);
	}
	public SztMessageReceive receive(SztMessageSend condition) throws BaseException {
		if(condition == null) {
			throw new BaseException("SZT001","请求信息不能为空");
		}
		SztCommunication comm = this.getSztCommunication(condition);
		return comm.receive(condition);
	}

	/**
	 * Double-checked lookup: the unlocked get serves keys already cached, and the second get under
	 * the lock stops two threads that both missed from building two channels for one key. Null ID
	 * fields concatenate as the text null, so a missing dest app ID still gives a key such as
	 * A|1|B|null.
	 */
	private SztCommunication getSztCommunication(SztMessageSend message) throws BaseException {
		String key = message.getSourceuserid() + "|" + message.getSourceappid()
				+ "|" + message.getDestuserid() + "|" + message.getDestappid();
		SztCommunication comm = comms.get(key);
		if(comm != null) {
			return comm;
		}
		lock.lock();
		try {
			comm = comms.get(key);
			if(comm != null) {
				return comm;
			}
			logger.info("准备初始化深圳通通讯对象：" + key);
			// Built while holding the single lock, so a slow constructor delays first-time lookups
			// for every key; if it throws, nothing is cached and the next call tries again.
			comm = new SztCommunication(message);
			comms.put(key, comm);
		} finally {
			lock.unlock();
		}
		return comm;
	}

	// 退出时进行对象销毁
	public void close() {
		SztCommunication comm = null;
		for (String key : comms.keySet()) {
			try {
				comm = comms.get(key);
				logger.info("准备关闭深圳通通讯对象：" + key);
				comm.destroy();
			} catch (Exception ex) {
				logger.warn("关闭对象失败" + key, ex);
			}
		}
	}

}
