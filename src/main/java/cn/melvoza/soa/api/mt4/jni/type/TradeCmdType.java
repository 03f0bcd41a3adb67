package cn.melvoza.soa.api.mt4.jni.type;

/**
 * @ClassName: TradeCmdType
 */
public class TradeCmdType {

    public static short OP_BUY = 0; // 买多 操作
    public static short OP_SELL = 1; // 卖空 操作
    /**
     * Codes 2–5 are pending variants of buy and sell. Codes 6 and 7 are balance and credit
     * operations, not trades.
     */
    public static short OP_BUY_LIMIT = 2; // Pending order of OP_BUY type
    public static short OP_SELL_LIMIT = 3; // Pending order of OP_SELL type
    public static short OP_BUY_STOP = 4; // Pending order of OP_BUY type
    public static short OP_SELL_STOP = 5; // Pending order of OP_SELL type
    public static short OP_BALANCE = 6; // Balance operation
    public static short OP_CREDIT = 7; // Credit operation

}
