package cn.melvoza.soa.api.message;

import cn.melvoza.soa.api.model.SztMessageReceive;
import cn.melvoza.soa.api.model.SztMessageSend;
import cn.melvoza.util.BaseException;

/**
 * receive takes the same send-side object as send, not a separate receive request.
 */
public interface SztMessageService {

	/**
	 * 发送消息
	 * 
	 * @param sztMessageSend
	 * @return
	 * @throws BaseException
	 */
	String send(SztMessageSend sztMessageSend) throws BaseException;

	/**
	 * 接收响应消息
	 * 
	 * @param sztMessageSend
	 * @return
	 * @throws BaseException
	 */
	SztMessageReceive receive(SztMessageSend sztMessageSend)
			throws BaseException;
}
