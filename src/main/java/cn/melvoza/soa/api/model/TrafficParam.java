/*
 * Carries one service invocation: who called, from where and when, which bean, method and command,
 * a business parameter map, and on the way back a result flag with error code and message. The
 * copy constructor turns a request into the start of its response, keeping the call data and
 * parameters but leaving result, errCode and errMsg at their defaults, so the handler only fills
 * in the outcome. toString prints every field except sign.
 */
package cn.melvoza.soa.api.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口调用参数及返回结果
 */
public class TrafficParam implements Serializable {
	private static final long serialVersionUID = -3121386408517935764L;

	private String invoker; // 调用方系统编号
	private String invokerIp; // 调用方IP
	private long invokerTime; // 调用时间，毫秒
	private String invokeMode; // 调用方式，如dubbo
	private String sign; // 签名
	private String servicePath; // 服务bean名称
	private String method; // 方法名称
	private String command; // 命令字
	/**
	 * Starts as an empty HashMap so the copy constructor can putAll into it; setBusinParam may
	 * replace it with null, which getBusinParam then returns.
	 */
	private Map<String, Object> businParam = new HashMap<String, Object>(); // 业务参数
	/**
	 * A fresh or copied object holds 0 here, so it reads as success until a handler sets 1.
	 */
	private int result; // 0成功，1失败
	private String errCode;
	private String errMsg;

	public TrafficParam() {
	}

	/**
	 * Copies the request's fields into a new response; a null request gives an empty one. The
	 * copy has its own businParam map.
	 */
	public TrafficParam(TrafficParam request) {
		if (request == null) {
			return;
		}
		invoker = request.invoker;
		invokerIp = request.invokerIp;
		invokerTime = request.invokerTime;
		invokeMode = request.invokeMode;
		sign = request.sign;
		servicePath = request.servicePath;
		method = request.method;
		command = request.command;
		// A null map on the request is skipped, leaving the response with its own empty map rather
		// than null.
		if (request.businParam != null) {
			// Copies the entries, not the map: keys added to either map later don't show in the
			// other, though the values themselves are shared.
			businParam.putAll(request.businParam);
		}
	}

	public String getInvoker() {
		return invoker;
	}
	public void setInvoker(String invoker) {
		this.invoker = invoker;
	}
	public String getInvokerIp() {
		return invokerIp;
	}
	public void setInvokerIp(String invokerIp) {
		this.invokerIp = invokerIp;
	}
	public long getInvokerTime() {
		return invokerTime;
	}
	public void setInvokerTime(long invokerTime) {
		this.invokerTime = invokerTime;
	}
	public String getInvokeMode() {
		return invokeMode;
	}
	public void setInvokeMode(String invokeMode) {
		this.invokeMode = invokeMode;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getServicePath() {
		return servicePath;
	}
	public void setServicePath(String servicePath) {
		this.servicePath = servicePath;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public Map<String, Object> getBusinParam() {
		return businParam;
	}
	/**
	 * Stores the given map itself, so caller and object share it from then on.
	 */
	public void setBusinParam(Map<String, Object> businParam) {
		this.businParam = businParam;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getErrCode() {
		return errCode;
	}
	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String toString() {
		return "[invoker=" + invoker + ",invokerIp=" + invokerIp + ",invokerTime=" + invokerTime + ",invokeMode="
				+ invokeMode + ",servicePath=" + servicePath + ",method=" + method + ",command=" + command
				+ ",businParam=" + businParam + ",result=" + result + ",errCode=" + errCode + ",errMsg=" + errMsg + "]";
	}
}
