/*
 * Builds BaseException instances from an error code, a message and a cause. An extra two-argument
 * overload, outside the interface, leaves out the cause.
 */
package cn.melvoza.util;

/**
 * 自定义异常接口
 * @see BaseException
 * @see ExceptionHandle#createBaseException(String, String, Throwable)
 */
public class ExceptionHandleImpl implements ExceptionHandle {
	
	@Override
	public BaseException createBaseException(String errcode, String errmsg, Throwable cause) {
		return new BaseException(errcode, errmsg, cause);
	}
	
	public BaseException createBaseException(String errcode, String errmsg) {
		return new BaseException(errcode, errmsg);
	}

}
