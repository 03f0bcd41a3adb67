/*
 * Builds BaseException instances by delegating to the ExceptionHandle bean named exceptionHandle,
 * looked up from the Spring context on each call; the two-argument form passes a null cause.
 */
package cn.melvoza.util;

/**
 * 
 * 助手类：主要用于获取异常处理Handle
 * 
 */
public class ExceptionHelper {
    public static BaseException createBaseException(String errcode,
            String errmsg, Throwable cause) {
        ExceptionHandle handle = SpringContextUtils.getBean(
                "exceptionHandle", ExceptionHandle.class);
        return handle.createBaseException(errcode, errmsg, cause);
    }

    public static BaseException createBaseException(String errcode,
            String errmsg) {
        return createBaseException(errcode, errmsg, null);
    }
}
