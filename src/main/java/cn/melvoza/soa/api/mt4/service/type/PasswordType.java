/*
 * Selects which MT4 account password an update changes.
 */
package cn.melvoza.soa.api.mt4.service.type;

/**
 * MT4账户密码类型
 *
 */
public enum PasswordType {
	MASTER,

	IVESTOR;
}
