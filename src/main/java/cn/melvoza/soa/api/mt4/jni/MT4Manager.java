/*
 * Declares the operations a client uses against a trading server through one manager connection.
 * These cover connect and login, queries for open trades, trade history, users and margin, and
 * changes to balances, user flags and passwords. In MT4ManagerImpl, connect and login come first
 * and an int result of 0 means success.
 */
package cn.melvoza.soa.api.mt4.jni;

import cn.melvoza.soa.api.mt4.jni.bean.MarginLevel;
import cn.melvoza.soa.api.mt4.jni.bean.TradeRecord;
import cn.melvoza.soa.api.mt4.jni.bean.UserRecord;
import cn.melvoza.soa.api.mt4.jni.type.WorkMode;

import java.util.Date;

public interface MT4Manager {
	public abstract int release();

	public abstract String errorDescription(int error) ;

	public abstract int lastError();

	public abstract int connect(String host);

	public abstract int disconnect();

	public abstract boolean isConnected();

	/**
	 * pumpingFlags only has an effect when workMode is PUMPING and the login succeeds.
	 */
	public abstract int login(int login, String password, WorkMode workMode, int pumpingFlags);

	public abstract int ping();


	/**
	 * MT4ManagerImpl returns milliseconds, scaled up from the native seconds.
	 */
	public abstract long serverTime();

	public abstract int passwordChange(String newPass, int type);

	// 入金变化
	public abstract int balanceChange(int user, double balanceChange, String comment);

	// 打开的总交易
	public abstract TradeRecord[] tradeOpenedQuery();

	// 按登录ID和组查询打开的交易
	public abstract TradeRecord[] tradeOpenedQuery(int userId, String group);

	// 查询单个订单
	public abstract TradeRecord tradeRecordQuery(int order);

	// 查询用户在时间区间内的历史交易
	public abstract TradeRecord[] tradeHistoryQuery(int userId, Date fromDt, Date toDt);

	// 多用户查询
	public abstract UserRecord[] userRecordQuery();

	// 单个用户查询
	public abstract UserRecord userRecordQuery(int login);

	public abstract int userRecordNew(UserRecord user);

	/**
	 * MT4ManagerImpl clears the three password fields of the passed record before sending it.
	 */
	public abstract int userRecordUpdate(UserRecord user);

	public abstract int userEnable(int login, boolean enabled);

	public abstract int userReadOnly(int login, boolean readonly);

	public abstract int userPasswordCheck(int login, String passwordCrypt);

	public abstract int userPasswordSet(int login, String passwordCrypt, int readOnly, int type);

	/**
	 * group is only passed on in pumping mode. In NORMAL mode the query goes by login alone.
	 */
	public abstract MarginLevel marginLevelQuery(int login, String group);
}
