/*
 * One trade record, open or closed, as read from the MT4 manager layer: order number, account,
 * symbol and price digits, command code, volume, open and close time and price, profit and
 * comment. Every accessor is final, so subclasses cannot change how fields are read or written.
 * The service tests read open positions and history as arrays of these and check the order number.
 */
package cn.melvoza.soa.api.mt4.jni.bean;

import java.util.Date;

/**
 * @ClassName: TradeRecord
 * 一笔交易（持仓或已平仓）
 */
public class TradeRecord extends MT4BeanBase {

    private static final long serialVersionUID = 7021685539813602917L;

    private int order;// 订单号
    private int login;// 账号ID
    private String symbol;// 品种
    /**
     * Number of decimal places for this symbol's prices; openPrice and closePrice are stored as
     * plain doubles and not rounded here.
     */
    private int digits;// 价格小数位
    private int cmd;// 交易类型，见TradeCmdType
    private int volume;// 手数
    /**
     * Date fields are held by reference: changing a Date after passing it in, or after getting it
     * back, changes this record too.
     */
    private Date openTime;// 开仓时间
    private double openPrice;// 开仓价格
    private Date closeTime;// 平仓时间
    private double closePrice;// 平仓价格
    /**
     * Stored as given; nothing here derives it from the prices or volume.
     */
    private double profit;// 盈亏
    private String comment;// 备注

    public final int getOrder() {
        return order;
    }

    public final void setOrder(int order) {
        this.order = order;
    }

    public final int getLogin() {
        return login;
    }

    public final void setLogin(int login) {
        this.login = login;
    }

    public final String getSymbol() {
        return symbol;
    }

    public final void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public final int getDigits() {
        return digits;
    }

    public final void setDigits(int digits) {
        this.digits = digits;
    }

    public final int getCmd() {
        return cmd;
    }

    public final void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public final int getVolume() {
        return volume;
    }

    public final void setVolume(int volume) {
        this.volume = volume;
    }

    public final Date getOpenTime() {
        return openTime;
    }

    public final void setOpenTime(Date openTime) {
        this.openTime = openTime;
    }

    public final double getOpenPrice() {
        return openPrice;
    }

    public final void setOpenPrice(double openPrice) {
        this.openPrice = openPrice;
    }

    public final Date getCloseTime() {
        return closeTime;
    }

    public final void setCloseTime(Date closeTime) {
        this.closeTime = closeTime;
    }

    public final double getClosePrice() {
        return closePrice;
    }

    public final void setClosePrice(double closePrice) {
        this.closePrice = closePrice;
    }

    public final double getProfit() {
        return profit;
    }

    public final void setProfit(double profit) {
        this.profit = profit;
    }

    public final String getComment() {
        return comment;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }
}
