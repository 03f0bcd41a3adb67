package cn.melvoza.soa.api.mt4.jni.type;

/**
 * @ClassName: TradeTransType
 */

public class TradeTransType {
    /**
     * These are stored as signed bytes, so codes must stay within -128..127, and all current
     * values fit. No codes are defined between 2 and 63.
     */
    public static byte TT_PRICES_GET = 0; // Only quotes
    public static byte TT_PRICES_REQUOTE = 1; // Requote
    /**
     * Codes 64–74 form the TT_ORDER_ group and 75–83 the TT_BR_ group. Both groups have close-by,
     * close-all, modify and delete codes, but with different values, so they are not
     * interchangeable.
     */
    public static byte TT_ORDER_IE_OPEN = 64; // 市价单 Immediate or Cancel, instant market order, execution at the price specified
    public static byte TT_ORDER_REQ_OPEN = 65; // 限价单 Request for market take execution an order executed at the current market price or requote
    public static byte TT_ORDER_MK_OPEN = 66; // 等价单 Market execution - market order executed on a specified volume at the current market price
    public static byte TT_ORDER_PENDING_OPEN = 67; // 挂单 Pending order placing
    public static byte TT_ORDER_IE_CLOSE = 68; // 市价平仓 Instant buy/sell order position modifying
    public static byte TT_ORDER_REQ_CLOSE = 69; // 限价平仓 Request closing of all opened positions by Symbol, using the specified lots by symbol partially close positions
    public static byte TT_ORDER_MK_CLOSE = 70; // 等价平仓 Market execution - market order executed on a specified volume could classify the position
    public static byte TT_ORDER_MODIFY = 71; // Modifying of the order parameters
    public static byte TT_ORDER_DELETE = 72; // Delete pending order
    public static byte TT_ORDER_CLOSE_BY = 73; // Closing an order using another opposite order as a closing price
    public static byte TT_ORDER_CLOSE_ALL = 74; // Closing all positions executed at market prices
    public static byte TT_BR_ORDER_OPEN = 75; // Opening a market order
    public static byte TT_BR_ORDER_CLOSE = 76; // Closing a market order by the price of the next quote coming
    public static byte TT_BR_ORDER_DELETE = 77; // Deleting an order
    public static byte TT_BR_ORDER_CLOSE_BY = 78; // Closing an order using another opposite order as a closing price
    public static byte TT_BR_ORDER_CLOSE_ALL = 79; // Closing all deals
    public static byte TT_BR_ORDER_MODIFY = 80; // Modifying the setting of a position
    public static byte TT_BR_ORDER_ACTIVATE = 81; // Placing a pending order
    public static byte TT_BR_ORDER_COMMENT = 82; // Adding a text to a closed order
    public static byte TT_BR_BALANCE = 83; // Order of withdrawal or deposit changing the balance

}
