/*
 * Decodes a raw receive buffer into a SztMessageReceive by reading fixed-width GBK fields in order
 * from a moving offset. The remaining bytes then become either an error message or a key=value
 * map. offset only ever advances and is never reset, so each instance parses its buffer once.
 */
package cn.melvoza.soa.api.message.impl;

import cn.melvoza.soa.api.model.SztMessageReceive;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 深证通消息服务SDK 消息数据解析
 */
public class SztReceiveParse {

	private static Logger logger = LoggerFactory.getLogger(SztReceiveParse.class);
	private int offset = 0;
	private byte[] msg = null;
	private byte[] data = null;
	public SztReceiveParse(byte[] msg) {
		this.msg = msg;
	}
	//解析消息内容
	public SztMessageReceive parseMsg() throws Exception {
		SztMessageReceive message = new SztMessageReceive();
		// Under four bytes there is no room even for the status code, so the result is marked NULL
		// with an explanatory message.
		if(msg == null || msg.length < 4) {
			message.setErrcode("NULL");
			message.setErrmsg("接收消息失败：深圳通Mr2Receive3方法返回字节不正确");
			return message;
		}
		message.setErrcode(split(4));
		if("NULL".equals(message.getErrcode())) {
			// For a NULL status, the whole buffer, status bytes included, becomes the message only
			// when it is longer than five bytes; otherwise errmsg stays null and isNull reports no
			// data.
			if(msg.length > 5) {
				message.setErrmsg(new String(msg,"GBK"));
			}
			return message;
		}
		logger.info("收到消息：" + new String(msg,"GBK"));
		//消息ID
		message.setPkID(split(64));
		//关联消息ID
		message.setCorrpkID(split(64));
		//发送方客户号
		message.setSourceuserid(split(32));
		//发送方网关编号
		message.setSourceappid(split(32));
		//接收方客户号
		message.setDestuserid(split(32));
		//接收方网关编号
		message.setDestappid(split(32));
		//透传字段
		message.setUserData1(split(256));
		//透传字段
		message.setUserData2(split(256));

		if(msg.length - offset > 0) {
			data = new byte[msg.length - offset];
			System.arraycopy(msg,offset, data, 0, data.length);
		}else {
			return message;
		}
		if(!"0000".equals(message.getErrcode())) {
			message.setErrmsg(new String(data,"GBK"));
			return message;
		}
		String tmp = new String(data,"GBK");
		// SPLIT is used as a regex by String.split. Blank entries are skipped, and the key is the
		// text before the first '=', so a=b=c maps a to b=c. Entries with nothing before '=' are
		// dropped, and a later duplicate key overwrites an earlier one.
		String[] s = tmp.split(String.valueOf(SztCommunication.SPLIT));
		int n = 0;
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < s.length; i++) {
			if(s[i].trim().length() == 0) {
				continue;
			}
			n = s[i].indexOf("=");
			if(n >= 1) {
				map.put(s[i].substring(0, n), s[i].substring(n + 1));
			}
		}
		message.setData(map);
		return message;
	}

	//获取指定长度字节，去掉末尾的0字节后转化为String类型字符串
	private String split(int length) {
		byte[] b = new byte[length];
		System.arraycopy(msg,offset, b, 0, b.length);
		offset += length;
		// Scans back to the last non-zero byte: for a 32-byte field holding ABC followed by 29
		// zero bytes, i ends at 2 and 3 bytes are decoded; an all-zero field gives i = -1 and an
		// empty string.
		int i = b.length-1;
		for (; i >= 0; i--) {
			if (b[i] != 0) {
				break;
			}
		}
		if(i < b.length-1) {
			byte[] b1 = new byte[i+1];
			System.arraycopy(b, 0, b1, 0, b1.length);
			return new String(b1, Charset.forName("GBK"));
		}else {
			return new String(b, Charset.forName("GBK"));
		}
	}
}
