package cn.melvoza.util;

/**
 * 异常处理接口
 * @see #createBaseException(String, String, Throwable)
 */
public interface ExceptionHandle {

    /**
     * 创建自定义异常，以及异常码和异常
     * @param errcode
     * @param errmsg
     * @param cause
     * @return
     */
	public BaseException createBaseException(String errcode, String errmsg, Throwable cause);
	
}
