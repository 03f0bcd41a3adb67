/*
 * Serializable payload for one text message: business flag, ID type and number, mobile number,
 * message text and caller IP, all plain strings.
 */
package cn.melvoza.soa.api.model;

import java.io.Serializable;

/**
 * 短信内容
 */
public class SmsObject implements Serializable {
	/**
	 * No field is required or checked here; null and empty values pass through the accessors
	 * unchanged, so any validation must happen where the message is sent.
	 */
	private static final long serialVersionUID = -6180421405938116702L;

	private String businFlag; // 业务标志
	private String idType; // 证件类型
	private String idNo; // 证件号码
	private String mobile; // 手机号码
	private String content; // 短信内容
	private String clientIp; // 请求方IP

	public String getBusinFlag() {
		return businFlag;
	}
	public void setBusinFlag(String businFlag) {
		this.businFlag = businFlag;
	}
	public String getIdType() {
		return idType;
	}
	public void setIdType(String idType) {
		this.idType = idType;
	}
	public String getIdNo() {
		return idNo;
	}
	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getClientIp() {
		return clientIp;
	}
	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}
}
