/*
 * Lists the integer return codes of the manager API in three bands: general results 0–11,
 * account/server results 64–66 and trade results 128–150. Callers compare a returned int against
 * these fields to decide how to react. Because the bands leave gaps, a value such as 20 or 100
 * matches no constant here.
 */
package cn.melvoza.soa.api.mt4.jni.type;

/**
 *
 * MT4 管理器API 错误码，通用错误码及服务器商户错误码
 *
 */

public class MT4ManagerError {

    /**
     * The fields are static but not final, so an assignment anywhere in the program changes the
     * value that every later comparison sees.
     */
    public static int RET_OK = (0); // 请求成功！
    /**
     * Codes 0 and 1 both mean success; a check that accepts only RET_OK treats an empty but
     * successful result as a failure.
     */
    public static int RET_OK_NONE = (1); // 请求成功但是数据为空！
    public static int RET_ERROR = (2); // 无名错误！
    public static int RET_INVALID_DATA = (3); // 无效数据！
    public static int RET_TECH_PROBLEM = (4); // 服务器内部问题！
    public static int RET_OLD_VERSION = (5); // 请更新到最新版本！
    public static int RET_NO_CONNECT = (6); // 未连接。
    public static int RET_NOT_ENOUGH_RIGHTS = (7); // 无权限请求。
    /**
     * The general band (8) and the trade band (141) each have their own "too frequent" code, so a
     * throttling check must test both values.
     */
    public static int RET_TOO_FREQUENT = (8); // 请求过于频繁。
    public static int RET_MALFUNCTION = (9); // 操作故障。
    public static int RET_GENERATE_KEY = (10);// 正在生成密钥。
    public static int RET_SECURITY_SESSION = (11);// 安全会话，用户没登录。

    // --- Server Error
    public static int RET_ACCOUNT_DISABLED = (64); // 账户无效！
    public static int RET_BAD_ACCOUNT_INFO = (65); // 账户信息无效！
    public static int RET_PUBLIC_KEY_MISSING = (66); // 找不到用户公钥，部分功能如修改密码、入出金、提现无法使用

    // --- Trade Errors
    public static int RET_TRADE_TIMEOUT = (128); // 交易超时。
    public static int RET_TRADE_BAD_PRICES = (129); // 无效价格。
    public static int RET_TRADE_BAD_STOPS = (130); // 无效止损。
    public static int RET_TRADE_BAD_VOLUME = (131); // 无效手数。
    public static int RET_TRADE_MARKET_CLOSED = (132); // 市场关闭。
    public static int RET_TRADE_DISABLE = (133); // 交易被禁。
    public static int RET_TRADE_NO_MONEY = (134); // 资金不足。
    public static int RET_TRADE_PRICE_CHANGED = (135); // 报价变更。
    public static int RET_TRADE_OFFQUOTES = (136); // 无报价。
    public static int RET_TRADE_BROKER_BUSY = (137); // 经纪商繁忙。
    public static int RET_TRADE_REQUOTE = (138); // 重新报价。
    public static int RET_TRADE_ORDER_LOCKED = (139); // 定单锁定。
    public static int RET_TRADE_LONG_ONLY = (140); // 仅允许多头。
    public static int RET_TRADE_TOO_MANY_REQ = (141); // 请求过于频繁。
    public static int RET_TRADE_ACCEPTED = (142); // 订单被接受。
    public static int RET_TRADE_PROCESS = (143); // 订单被处理。
    public static int RET_TRADE_USER_CANCEL = (144); // 用户中止。
    public static int RET_TRADE_MODIFY_DENIED = (145); // 订单频繁变更。
    public static int RET_TRADE_CONTEXT_BUSY = (146); // 交易上下文繁忙。
    public static int RET_TRADE_EXPIRATION_DENIED = (147); // 不接受过期定单。
    public static int RET_TRADE_TOO_MANY_ORDERS = (148); // 过多定单。
    public static int RET_TRADE_HEDGE_PROHIBITED = (149); // 禁止锁仓。
    public static int RET_TRADE_PROHIBITED_BY_FIFO = (150); // 禁止锁仓（FIFO（先进先出）规则）。

}
