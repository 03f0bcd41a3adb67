package cn.melvoza.soa.api.mt4.service.type;

/**
 * 出入金操作类型
 *
 */
public enum CashIOType {
	/**
	 * These are the only two directions a balance change can take.
	 */
	IN,  // 入金
	OUT; // 出金
}
