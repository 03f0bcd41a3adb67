/*
 * Defines bit flags for a pumping client. Each flag is a distinct power of two, so flags combine
 * with | or + and are tested with &.
 */
package cn.melvoza.soa.api.mt4.jni.type;

/**
 * @ClassName: PumpingFlag
 */

public class PumpingFlag {
    public static int CLIENT_FLAGS_HIDETICKS = 0x0001; // 不接收报价更新
    public static int CLIENT_FLAGS_HIDENEWS = 0x0002; // 不接收新闻
    public static int CLIENT_FLAGS_HIDEMAIL = 0x0004; // 不接收新邮件通知
    public static int CLIENT_FLAGS_SENDFULLNEWS = 0x0008; // 接收新闻原文
    public static int CLIENT_FLAGS_RESERVED = 0x0010;
    public static int CLIENT_FLAGS_HIDEONLINE = 0x0020; // 隐身
    public static int CLIENT_FLAGS_HIDEUSERS = 0x0040; // 通知不接收用户上下线通知
    /**
     * 0x0002 + 0x0004 + 0x0020 = 0x0026; because the bits do not overlap, adding them gives the
     * same result as OR-ing them.
     */
    public static int CLIENT_FLAGS_DEFAULT = (CLIENT_FLAGS_HIDENEWS + CLIENT_FLAGS_HIDEMAIL + CLIENT_FLAGS_HIDEONLINE); // Default
}
