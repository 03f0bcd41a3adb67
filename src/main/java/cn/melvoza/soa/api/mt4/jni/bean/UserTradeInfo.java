/*
 * Bundles one account's user record, margin snapshot and open trade records into a single
 * serializable result. It replaces the reflective toString with nested, labelled blocks so each
 * part prints under its own header.
 */
package cn.melvoza.soa.api.mt4.jni.bean;

import java.util.Arrays;

/**
 * @ClassName: UserTradeInfo
 */
public class UserTradeInfo extends MT4BeanBase {

    private static final long serialVersionUID = 5902684935589806714L;

    private UserRecord userRecord; // 指定账号
    private MarginLevel marginLevel; // 按指定账号取实时保证金
    private TradeRecord[] tradeRecords; // 按指定账号取实时持仓订单列表

    public final UserRecord getUserRecord() {
        return userRecord;
    }

    public final void setUserRecord(UserRecord userRecord) {
        this.userRecord = userRecord;
    }

    public final MarginLevel getMarginLevel() {
        return marginLevel;
    }

    public final void setMarginLevel(MarginLevel marginLevel) {
        this.marginLevel = marginLevel;
    }

    public final TradeRecord[] getTradeRecords() {
        return tradeRecords;
    }

    /**
     * Only the array reference is stored, so later changes to the caller's array show up here.
     */
    public final void setTradeRecords(TradeRecord[] tradeRecords) {
        this.tradeRecords = tradeRecords;
    }

    @Override
    public String toString() {
        // Each part is wrapped as "label{ ... }"; a null part yields empty braces instead of
        // throwing.
        String str = "";
        str += "userRecord{\n";
        str += userRecord == null ? "" : userRecord.toString();
        str += "}\n";
        str += "marginLevel{\n";
        str += marginLevel == null ? "" : marginLevel.toString();
        str += "}\n";
        str += "tradeRecords{\n";
        // Arrays.toString calls each TradeRecord's own toString and joins the results with commas
        // inside square brackets.
        str += tradeRecords == null ? "" : Arrays.toString(tradeRecords);
        str += "\n}\n";
        return str;
    }
}
