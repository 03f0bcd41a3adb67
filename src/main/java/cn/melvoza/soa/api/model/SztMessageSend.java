/*
 * Carries one outgoing request: sender and receiver IDs with the sender's password, pass-through
 * user data, correlation ID, message type, flag, business type, priority, sensitivity level,
 * timeout and raw body bytes. All fields except the IDs, password, message type and body start at
 * the defaults noted beside them. SztMessageServiceImpl joins the four ID fields into its channel
 * cache key, so requests with equal IDs share one channel.
 */
package cn.melvoza.soa.api.model;

import java.io.Serializable;

/**
 * 深证通消息服务SDK客户端实现 发送消息体
 */
public class SztMessageSend implements Serializable {
	private static final long serialVersionUID = 4432307415500471956L;
	
	private String sourceuserid; 			//发送方客户号
	private String sourceappid;				//发送方网关编号
	private String sourceapppwd;			//发送方网关密码

	private String destuserid;				//接收方客户号
	private String destappid;				//接收方网关编号
	

	private String UserData1 = "";			//用户数据1，默认为空串
	private String UserData2 = "";			//用户数据2，默认为空串
	private String CorrPkgID = "";			//对应请求包的包ID,默认为空串
    private String MsgType = null;  		//消息类型,默认为null
    private byte flag = 0;					//消息标记,默认为0
    /**
     * These byte fields hold -128 to 127, and passing an int literal to their setters needs a cast
     * such as (byte) 5.
     */
    private byte BizType  = 23;				//业务类型,默认为23
    private byte Priority = 0;				//优先级,默认为0
    private byte SensitiveLevel = 0;		//密级,默认为0
	private int iMillSecTimeo = 30000;		//超时时间，单位毫秒,默认为30秒
	
	/**
	 * Stored by reference: neither setData nor getData copies the array, so changes the caller
	 * makes to it later show up in this request.
	 */
	private byte[] data;					//请求包体

	public String getSourceuserid() {
		return sourceuserid;
	}
	public void setSourceuserid(String sourceuserid) {
		this.sourceuserid = sourceuserid;
	}
	public String getSourceappid() {
		return sourceappid;
	}
	public void setSourceappid(String sourceappid) {
		this.sourceappid = sourceappid;
	}
	public String getSourceapppwd() {
		return sourceapppwd;
	}
	public void setSourceapppwd(String sourceapppwd) {
		this.sourceapppwd = sourceapppwd;
	}
	public String getDestuserid() {
		return destuserid;
	}
	public void setDestuserid(String destuserid) {
		this.destuserid = destuserid;
	}
	public String getDestappid() {
		return destappid;
	}
	public void setDestappid(String destappid) {
		this.destappid = destappid;
	}
	public String getUserData1() {
		return UserData1;
	}
	public void setUserData1(String userData1) {
		UserData1 = userData1;
	}
	public String getUserData2() {
		return UserData2;
	}
	public void setUserData2(String userData2) {
		UserData2 = userData2;
	}
	public String getCorrPkgID() {
		return CorrPkgID;
	}
	public void setCorrPkgID(String corrPkgID) {
		CorrPkgID = corrPkgID;
	}
	public String getMsgType() {
		return MsgType;
	}
	public void setMsgType(String msgType) {
		MsgType = msgType;
	}
	public byte getFlag() {
		return flag;
	}
	public void setFlag(byte flag) {
		this.flag = flag;
	}
	public byte getBizType() {
		return BizType;
	}
	public void setBizType(byte bizType) {
		BizType = bizType;
	}
	public byte getPriority() {
		return Priority;
	}
	public void setPriority(byte priority) {
		Priority = priority;
	}
	public byte getSensitiveLevel() {
		return SensitiveLevel;
	}
	public void setSensitiveLevel(byte sensitiveLevel) {
		SensitiveLevel = sensitiveLevel;
	}

	public int getiMillSecTimeo() {
		return iMillSecTimeo;
	}
	public void setiMillSecTimeo(int iMillSecTimeo) {
		this.iMillSecTimeo = iMillSecTimeo;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	/**
	 * The body is decoded with the platform default charset, unlike the GBK used by
	 * SztReceiveParse, and the password, user data and other header fields are omitted.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("[");
		sb.append("sourceuserid=" + sourceuserid + ",");
		sb.append("sourceappid=" + sourceappid + ",");
		sb.append("destuserid=" + destuserid + ",");
		sb.append("destappid=" + destappid + ",");
		if(data != null) {
			sb.append("data=" + new String(data));
		}
		sb.append("]");
		return sb.toString();
	}
}
