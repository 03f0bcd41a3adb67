/*
 * The two MT4 account kinds: R for live and M for demo.
 */
package cn.melvoza.soa.api.mt4.service.type;

/**
 * MT4账户类型
 *
 */
public enum AccountType {
	R,
	M;
}
