package cn.melvoza.soa.api.mt4.jni.type;

/**
 * @ClassName: WorkMode
 */

public enum WorkMode {
    /**
     * 正常接单，对手盘为服务器
     */
    NORMAL,
    /**
     * 正常上报接单，订单走交易通道，由手动风控终端处理
     */
    PUMPING
}
