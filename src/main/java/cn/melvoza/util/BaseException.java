/*
 * Checked exception carrying a string error code beside its message, with an optional cause; the
 * tests branch on getErrcode, for example "200006" or "MT4065".
 */
package cn.melvoza.util;

/**
 * 自定义异常，带异常码
 */
public class BaseException extends Exception {

	private static final long serialVersionUID = 2405172041950251807L;

	private String errcode;

	public BaseException(String errcode, String errmsg) {
		super(errmsg);
		this.errcode = errcode;
	}

	public BaseException(String errcode, String errmsg, Throwable cause) {
		super(errmsg, cause);
		this.errcode = errcode;
	}

	public String getErrcode() {
		return errcode;
	}
}
