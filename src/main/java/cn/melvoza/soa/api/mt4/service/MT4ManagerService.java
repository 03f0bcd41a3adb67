package cn.melvoza.soa.api.mt4.service;

import cn.melvoza.soa.api.mt4.jni.bean.MarginLevel;
import cn.melvoza.soa.api.mt4.jni.bean.TradeRecord;
import cn.melvoza.soa.api.mt4.jni.bean.UserRecord;
import cn.melvoza.soa.api.mt4.jni.bean.UserTradeInfo;
import cn.melvoza.soa.api.mt4.service.type.AccountType;
import cn.melvoza.soa.api.mt4.service.type.CashIOType;
import cn.melvoza.soa.api.mt4.service.type.PasswordType;
import cn.melvoza.util.BaseException;

import java.util.Date;

/**
 * MT4 Manager API服务接口
 * 
 * 异常返回码格式：<br/>
 * 	负数返回码加1000，显示时前缀：“MT4”，格式化为”MT4%03d”，<br/>
 * 	如错误返回-99，格式化后为MT4901。<br/>
 *
 */
public interface MT4ManagerService {
	/**
	 * 创建MT4账户，密码相同
	 * @param userRecord 用户信息
	 * @param type MT4账户类型，R-实盘，M-模拟
	 * @throws BaseException
	 */
	void createAccount(UserRecord userRecord, AccountType type) throws BaseException;
	
	/**
	 * 验证账户密码正确性
	 * @param login 账号
	 * @param password 密码
	 * @throws BaseException
	 */
	void checkAccountPassword(final int login, final String password) throws BaseException;
	
	/**
	 * 更新账户密码
	 * @param login 帐号
	 * @param oldPwd 原密码
	 * @param pwdType 密码类型
	 * @param newPwd 新密码
	 * @param type MT4账户类型，R-实盘，M-模拟
	 * @throws BaseException
	 */
	void updateAccountPassword(int login, String oldPwd, PasswordType pwdType, String newPwd, AccountType type)	throws BaseException;

	/**
	 * 注销账户
	 * @param login  帐号
	 * @param password 注销帐号密码
	 * @param type MT4账户类型，R-实盘，M-模拟
	 * @throws BaseException
	 */
	void closeAccount(int login, String password, AccountType type)	throws BaseException;

	/**
	 * 账户出入金
	 * @param login 帐号
	 * @param inorout
	 * @param cashIOType 出入金类型
	 * @param amount 出入金金额
	 * @throws BaseException
	 */
	void updateAccountBalance(int login, String inorout, CashIOType cashIOType, double amount) throws BaseException;

	/**
	 * 获取帐号信息
	 * @param login  帐号
	 * @param password 密码
	 * @return 账户信息
	 * @throws BaseException
	 */
	UserTradeInfo queryAccountInfo(int login, String password) throws BaseException;
	
	/**
	 * 获取用户信息
	 * @param login 帐号
	 * @param password 密码
	 * @return
	 * @throws BaseException
	 */
	UserRecord queryUserRecord(int login, String password) throws BaseException;

	/**
	 * 获取账户预警数据
	 * @param login 帐号
	 * @param type MT4账户类型，R-实盘，M-模拟
	 * @param symbol
	 * @return 账户预警数据
	 * @throws BaseException
	 */
	MarginLevel queryMarginLevel(int login, String type, String symbol) throws BaseException;

	/**
	 * 获取帐号持仓
	 * @param login 帐号
	 * @param type MT4账户类型，R-实盘，M-模拟
	 * @param symbol
	 * @return 持仓数据
	 * @throws BaseException
	 */
	TradeRecord[] queryTradesPosition(int login, String type, String symbol) throws BaseException;

	/**
	 * 获取历史订单
	 * @param login 帐号
	 * @param type MT4账户类型，R-实盘，M-模拟
	 * @param from 开始时间
	 * @param to 结束时间
	 * @return 历史订单
	 * @throws BaseException
	 */
	TradeRecord[] queryTradesHistory(int login, String type, Date from, Date to) throws BaseException;
	
	/**
	 * 创建MT4账户，密码相同
	 * @param userRecord 用户信息
	 * @param type MT4账户类型，R-实盘，M-模拟
	 * @throws BaseException
	 */
	void preCreateAccount(UserRecord userRecord, AccountType type) throws BaseException;
	
	/**
	 * 更新账户密码
	 * @param login 帐号
	 * @param oldPwd 原密码
	 * @param pwdType 密码类型
	 * @param newPwd 新密码
	 * @param type MT4账户类型，R-实盘，M-模拟
	 * @throws BaseException
	 */
	void preUpdateAccountPassword(int login, String oldPwd, PasswordType pwdType, String newPwd, AccountType type)	throws BaseException;
	/**
	 * 注销账户
	 * @param login  帐号
	 * @param password 注销帐号密码
	 * @param type MT4账户类型，R-实盘，M-模拟
	 * @throws BaseException
	 */
	void preCloseAccount(int login, String password, AccountType type)	throws BaseException;

	/**
	 * 账户出入金
	 * @param login 帐号
	 * @param inorout
	 * @param cashIOType 出入金类型
	 * @param amount 出入金金额
	 * @throws BaseException
	 */
	void preUpdateAccountBalance(int login, String inorout, CashIOType cashIOType, double amount) throws BaseException;
}
