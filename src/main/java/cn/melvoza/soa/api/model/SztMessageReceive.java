/*
 * Holds one received message: routing IDs, package IDs, pass-through user data, a status code with
 * optional error text, and the parsed key=value body. isNull and isError classify the outcome from
 * errcode and errmsg alone.
 */
package cn.melvoza.soa.api.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 深证通消息服务SDK客户端实现 消息接收返回数据
 */
public class SztMessageReceive implements Serializable {
	private static final long serialVersionUID = -5734085132196189529L;


	private String sourceuserid; 			//发送方客户号
	private String sourceappid;				//发送方网关编号
	private String sourceapppwd;			//发送方网关密码
	private String destuserid;				//接收方客户号
	private String destappid;				//接收方网关编号
	private String UserData1 = "";
	private String UserData2 = "";

	private String errcode;//错误码：0000为接收数据正常
	private String pkID;
	private String CorrpkID;
	private String errmsg;//错误时为错误原因

	/**
	 * Starts as an empty map, so a message with no parsed body still returns a non-null map unless
	 * setData replaces it with null.
	 */
	private Map<String, Object> data = new HashMap<String, Object>();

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
	public String getErrcode() {
		return errcode;
	}
	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}
	public String getPkID() {
		return pkID;
	}
	public void setPkID(String pkID) {
		this.pkID = pkID;
	}
	public String getCorrpkID() {
		return CorrpkID;
	}
	public void setCorrpkID(String corrpkID) {
		CorrpkID = corrpkID;
	}
	public String getErrmsg() {
		return errmsg;
	}
	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}
	public Map<String, Object> getData() {
		return data;
	}
	public void setData(Map<String, Object> data) {
		this.data = data;
	}
	//无返回数据
	public boolean isNull() {
		// True only for the NULL code with no message, which marks an empty receive rather than a
		// failure.
		if("NULL".equals(errcode) && errmsg == null) {
			return true;
		}
		return false;
	}
	//请求失败
	public boolean isError() {
		// && binds tighter than ||, so this is true whenever errmsg is set and errcode is anything
		// but 0000, including null; NULL already satisfies the second clause. A 0000 code, or any
		// code without a message, is not an error.
		if("NULL".equals(errcode) && errmsg != null || !"0000".equals(errcode) && errmsg != null) {
			return true;
		}
		return false;
	}

	public String toString() {
		// sourceapppwd, the package IDs and the user data fields are left out of this text.
		StringBuffer sb = new StringBuffer("[");
		sb.append("sourceuserid=" + sourceuserid + ",");
		sb.append("sourceappid=" + sourceappid + ",");
		sb.append("destuserid=" + destuserid + ",");
		sb.append("destappid=" + destappid + ",");
		sb.append("errcode=" + errcode + ",");
		sb.append("errmsg=" + errmsg + ",");
		sb.append("data=" + data + "]");
		return sb.toString();
	}
}
