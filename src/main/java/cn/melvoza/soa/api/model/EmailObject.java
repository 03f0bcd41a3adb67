/*
 * Serializable holder for one email message: subject, recipients, copy list, body, a type and a
 * spare field, each a plain string passed through its accessors unchanged.
 */
package cn.melvoza.soa.api.model;

import java.io.Serializable;

/**
 * 邮件内容
 */
public class EmailObject implements Serializable {
	/**
	 * A fixed serial version lets instances serialized by one side be read by the other as long as
	 * the field layout stays compatible.
	 */
	private static final long serialVersionUID = 3620938746410381645L;

	private String title; // 标题
	private String receiver; // 收件人
	private String cc; // 抄送
	private String content; // 内容
	/**
	 * Nothing here restricts the values of type or reserve1; null and empty strings are stored as
	 * given.
	 */
	private String type; // 类型
	private String reserve1; // 备用字段

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public String getCc() {
		return cc;
	}
	public void setCc(String cc) {
		this.cc = cc;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getReserve1() {
		return reserve1;
	}
	public void setReserve1(String reserve1) {
		this.reserve1 = reserve1;
	}
}
