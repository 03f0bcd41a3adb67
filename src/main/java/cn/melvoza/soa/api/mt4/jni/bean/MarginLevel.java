/*
 * Holds one account's margin snapshot, with its login, group, leverage, balance, equity, open
 * volume, used and free margin, margin level and two int type codes. Every accessor is final, so
 * subclasses cannot override how a value is read or stored. Printing comes from the reflective
 * toString in MT4BeanBase, which lists these fields in declaration order.
 */
package cn.melvoza.soa.api.mt4.jni.bean;

/**
 * @ClassName: MarginLevel
 */
public class MarginLevel extends MT4BeanBase {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 8973970809975277997L;

    private int login;// 账号ID
    private String group;// 账号所属分组
    private int leverage;// 账号的杠杆
    private int updated;// 该参数的更新时间
    private double balance;// 该账号的余额
    private double equity;// 该账号结余
    private int volume;// 该账号当前所持仓位的手数
    private double margin;// 该账号当前所持仓位的占用保证金
    private double marginFree;// 该账号当前可用保证金
    private double marginLevel;// 该账号当前保证金比例
    private int marginType;// 该账号当前保证金类型
    /**
     * Stored as a raw int with no constants or checks attached here.
     */
    private int levelType;

    public final int getLogin() {
        return login;
    }

    /**
     * None of the setters validates its argument; any int or double is stored unchanged, including
     * negatives and NaN.
     */
    public final void setLogin(int login) {
        this.login = login;
    }

    public final String getGroup() {
        return group;
    }

    public final void setGroup(String group) {
        this.group = group;
    }

    public final int getLeverage() {
        return leverage;
    }

    public final void setLeverage(int leverage) {
        this.leverage = leverage;
    }

    public final int getUpdated() {
        return updated;
    }

    public final void setUpdated(int updated) {
        this.updated = updated;
    }

    public final double getBalance() {
        return balance;
    }

    public final void setBalance(double balance) {
        this.balance = balance;
    }

    public final double getEquity() {
        return equity;
    }

    public final void setEquity(double equity) {
        this.equity = equity;
    }

    public final int getVolume() {
        return volume;
    }

    public final void setVolume(int volume) {
        this.volume = volume;
    }

    public final double getMargin() {
        return margin;
    }

    public final void setMargin(double margin) {
        this.margin = margin;
    }

    public final double getMarginFree() {
        return marginFree;
    }

    public final void setMarginFree(double marginFree) {
        this.marginFree = marginFree;
    }

    public final double getMarginLevel() {
        return marginLevel;
    }

    /**
     * The margin level is stored exactly as supplied; nothing in this class derives it from equity
     * and margin, so the fields can disagree if a caller sets them separately.
     */
    public final void setMarginLevel(double marginLevel) {
        this.marginLevel = marginLevel;
    }

    public final int getMarginType() {
        return marginType;
    }

    public final void setMarginType(int marginType) {
        this.marginType = marginType;
    }

    public final int getLevelType() {
        return levelType;
    }

    public final void setLevelType(int levelType) {
        this.levelType = levelType;
    }

}
