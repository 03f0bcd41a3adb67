/*
 * One trade transaction request: request type, command code, the account in orderBy, a price, a
 * volume and a comment. Fields are plain values with final accessors, and none is checked here, so
 * a zero or negative price or volume reaches whatever sends the request unchanged.
 */
package cn.melvoza.soa.api.mt4.jni.bean;

/**
 * @ClassName: TradeTransInfo
 * 交易请求，余额变动时orderBy为账号，price为金额
 */
public class TradeTransInfo extends MT4BeanBase {

    private static final long serialVersionUID = -5120813467902347712L;

    private int type;// 请求类型，见TradeTransType
    private int cmd;// 交易类型，见TradeCmdType
    /**
     * Despite the name, this carries the account login, not an ordering key.
     */
    private int orderBy;// 账号ID
    private double price;// 价格或金额
    private int volume;// 手数
    private String comment;// 备注

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getCmd() {
        return cmd;
    }

    public final void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public final int getOrderBy() {
        return orderBy;
    }

    public final void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    public final double getPrice() {
        return price;
    }

    public final void setPrice(double price) {
        this.price = price;
    }

    public final int getVolume() {
        return volume;
    }

    public final void setVolume(int volume) {
        this.volume = volume;
    }

    public final String getComment() {
        return comment;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }
}
