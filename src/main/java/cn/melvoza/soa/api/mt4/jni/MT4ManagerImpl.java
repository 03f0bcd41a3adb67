/*
 * Maps MT4Manager onto a native library through JNI. The class loads the library and starts
 * Winsock once, when it is first loaded. Each instance then gets an int handle from init() and
 * passes it to every native call except GetLastError. login() records whether the login worked. In
 * PUMPING mode it also switches pumping on and stores the mode. The query methods branch on that
 * mode: NORMAL uses the Request-style calls, and any other mode reads through the Get-style calls.
 * Calls must therefore go connect, login, then query.
 */
package cn.melvoza.soa.api.mt4.jni;

import cn.melvoza.soa.api.mt4.jni.bean.MarginLevel;
import cn.melvoza.soa.api.mt4.jni.bean.TradeRecord;
import cn.melvoza.soa.api.mt4.jni.bean.TradeTransInfo;
import cn.melvoza.soa.api.mt4.jni.bean.UserRecord;
import cn.melvoza.soa.api.mt4.jni.type.MT4ManagerError;
import cn.melvoza.soa.api.mt4.jni.type.TradeCmdType;
import cn.melvoza.soa.api.mt4.jni.type.TradeTransType;
import cn.melvoza.soa.api.mt4.jni.type.WorkMode;

import java.util.Date;

public class MT4ManagerImpl implements MT4Manager {
	static {
		System.loadLibrary("MT4Warpper");
		WinsockStartup();
	}

	public static native int isOverLength(String comment, int maxLength);

	/** ptr is a native handle */
	private int ptr;

	public final WorkMode getWorkMode() {
		return workMode;
	}

	public final boolean isLogined() {
		return logined;
	}

	/**
	 * Starts as NORMAL and only changes in login(), when a PUMPING login and its PumpingSwitch
	 * both return 0. A later NORMAL login leaves it as it is.
	 */
	private WorkMode workMode = WorkMode.NORMAL;
	/**
	 * Each login() call overwrites this with whether Login returned 0. disconnect() does not touch
	 * it.
	 */
	private boolean logined = false;

	/**
	 * The handle from init() is kept for the life of the object and passed to every handle-taking
	 * native method.
	 */
	public MT4ManagerImpl() {
		this.ptr = init();
	}

	private native int init();

	private static native void WinsockStartup();

	private native int Release(int ptr);

	private native String ErrorDescription(int ptr, int error);

	private native int GetLastError();

	private native int Connect(int ptr, String host);

	private native int Disconnect(int ptr);

	private native int IsConnected(int ptr);

	private native int Login(int ptr, int login, String password);

	private native int LoginSecured(int ptr, String password);

	private native int KeysSend(int ptr, String password);

	private native int Ping(int ptr);

	private native long ServerTime(int ptr);

	private native int PasswordChange(int ptr, String newPass, int type);

	private native int SrvRestart(int ptr);

	private native int SrvChartsSync(int ptr);

	private native int SrvLiveUpdateStart(int ptr);

	private native int SrvFeedsRestart(int ptr);

	private native UserRecord[] UsersRequest(int ptr);

	private native UserRecord[] UserRecordsRequest(int ptr, int[] logins);

	private native int UserRecordNew(int ptr, UserRecord user);

	private native int UserRecordUpdate(int ptr, UserRecord user);

	private native int UserPasswordCheck(int ptr, int login, String passwordCrypt);

	private native int UserPasswordSet(int ptr, int login, String passwordCrypt, int readOnly, int type);

	private native TradeRecord[] TradesRequest(int ptr);

	private native TradeRecord[] TradesUserHistory(int ptr, int login, long from, long to);

	private native TradeRecord[] TradeRecordsRequest(int ptr, int[] tickets);

	private native int TradeTransaction(int ptr, TradeTransInfo trans);

	private native MarginLevel MarginLevelRequest(int ptr, int login);

	private native int PumpingSwitch(int ptr, int start);

	// pumping的查询 gets
	private native UserRecord[] UsersGet(int ptr);

	private native UserRecord UserRecordGet(int ptr, int login);

	private native TradeRecord[] TradesGet(int ptr);

	private native TradeRecord[] TradesGetByLogin(int ptr, int login, String group);

	private native TradeRecord TradeRecordGet(int ptr, int order);

	private native MarginLevel MarginLevelGet(int ptr, int login, String group);

	@Override
	public int release() {
		return Release(ptr);
	}

	@Override
	public String errorDescription(int error) {
		return ErrorDescription(ptr, error);
	}

	@Override
	public int lastError() {
		return GetLastError();
	}

	@Override
	public int connect(String host) {
		return Connect(ptr, host);
	}

	@Override
	public int disconnect() {
		return Disconnect(ptr);
	}

	@Override
	public boolean isConnected() {
		// Any native result other than 1, including error codes, reads as not connected.
		if (IsConnected(ptr) == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int login(int login, String password, WorkMode workMode, int pumpingFlags) {
		// Trace: Login returns 0 and the mode is PUMPING, then PumpingSwitch returns 5. In that
		// case logined is true, workMode stays unchanged, and the method returns 5.
		int rs = Login(ptr, login, password);
		logined = (rs == 0);
		if (rs == 0 && workMode.equals(WorkMode.PUMPING)) {
			rs = PumpingSwitch(ptr, pumpingFlags);
			if (rs == 0) {
				this.workMode = workMode;
			}
		}
		return rs;
	}

	@Override
	public int ping() {
		return Ping(ptr);
	}

	@Override
	public long serverTime() {
		// The native value is in seconds and this converts it to milliseconds, so 1,700 becomes
		// 1,700,000. A native 0 stays 0, which MT4ManagerWatcher treats as a lost connection.
		return ServerTime(ptr) * 1000L;
	}

	@Override
	public int passwordChange(String newPass, int type) {
		return PasswordChange(ptr, newPass, type);
	}

	@Override
	public int balanceChange(int user, double balanceChange, String comment) {
		// A balance change is sent as one trade transaction. The user goes in orderBy and the
		// amount in price, with volume fixed at 1.
		TradeTransInfo tradeTransInfo = new TradeTransInfo();
		tradeTransInfo.setCmd(TradeCmdType.OP_BALANCE);
		tradeTransInfo.setComment(comment);
		tradeTransInfo.setOrderBy(user);
		// TODO 如果入金为0呢？
		tradeTransInfo.setPrice(balanceChange);
		tradeTransInfo.setType(TradeTransType.TT_BR_BALANCE);
		tradeTransInfo.setVolume(1);
		return TradeTransaction(ptr, tradeTransInfo);
	}

	@Override
	public TradeRecord[] tradeOpenedQuery() {
		// NORMAL asks the server with TradesRequest. Every other mode uses TradesGet.
		if (getWorkMode().equals(WorkMode.NORMAL)) {
			return TradesRequest(ptr);
		} else {
			return TradesGet(ptr);
		}
	}

	@Override
	public TradeRecord[] tradeOpenedQuery(int login, String group) {
		if (getWorkMode().equals(WorkMode.NORMAL)) {
			// NORMAL mode has no per-login lookup here, so callers must handle null.
			return null;
		} else {
			return TradesGetByLogin(ptr, login, group);
		}
	}

	@Override
	public TradeRecord tradeRecordQuery(int order) {
		if (getWorkMode().equals(WorkMode.NORMAL)) {
			// The single ticket is wrapped in an array. A null or empty reply becomes null rather
			// than an exception.
			int[] tickets = new int[1];
			tickets[0] = order;
			TradeRecord[] records = TradeRecordsRequest(ptr, tickets);

			if (records != null && records.length >= 1) {
				return records[0];
			} else {
				return null;
			}
		} else {
			return TradeRecordGet(ptr, order);
		}
	}

	@Override
	public TradeRecord[] tradeHistoryQuery(int user, Date fromDt, Date toDt) {
		if (getWorkMode().equals(WorkMode.NORMAL)) {
			// Dates are cut to whole seconds by integer division, so 1,999 ms becomes 1 s. Null
			// dates throw here. Pumping mode returns null instead.
			return TradesUserHistory(ptr, user, fromDt.getTime() / 1000L, toDt.getTime() / 1000L);
		} else {
			return null;
		}
	}

	@Override
	public UserRecord[] userRecordQuery() {
		UserRecord[] records = null;
		if (getWorkMode().equals(WorkMode.NORMAL)) {
			records = UsersRequest(ptr);
		} else {
			records = UsersGet(ptr);
		}
		return records;
	}

	@Override
	public UserRecord userRecordQuery(int user) {
		if (getWorkMode().equals(WorkMode.NORMAL)) {
			// Same single-element pattern as tradeRecordQuery: the first record, or null when
			// nothing comes back.
			int[] logins = new int[1];
			logins[0] = user;
			UserRecord[] records = UserRecordsRequest(ptr, logins);

			if (records != null && records.length >= 1) {
				return records[0];
			} else {
				return null;
			}
		} else {
			return UserRecordGet(ptr, user);
		}
	}

	@Override
	public int userRecordNew(UserRecord user) {
		return UserRecordNew(ptr, user);
	}

	@Override
	public int userRecordUpdate(UserRecord user) {
		// This changes the caller's own record. Updates made here never carry password values,
		// which userPasswordSet sets on its own.
		user.setPassword(null);
		user.setPasswordInvestor(null);
		user.setPasswordPhone(null);
		return UserRecordUpdate(ptr, user);
	}

	@Override
	public int userEnable(int login, boolean enabled) {
		UserRecord user = userRecordQuery(login);
		// The error code is read right after the query. A null user returns that code, or
		// RET_BAD_ACCOUNT_INFO when the code is 0.
		int rs = GetLastError();
		if (user == null) {
			return rs != 0 ? rs : MT4ManagerError.RET_BAD_ACCOUNT_INFO;
		}

		// When the flag already matches, 0 is returned with no server call. For example,
		// enabled=true with getEnable()==1 returns 0 at once.
		boolean userEnabled = user.getEnable() == 1;
		if (enabled == userEnabled) {
			return 0;
		} else {
			user.setEnable(enabled ? 1 : 0);
			return userRecordUpdate(user);
		}
	}

	@Override
	public int userReadOnly(int login, boolean readonly) {
		UserRecord user = userRecordQuery(login);
		// As in userEnable, the code is read right after the query. A null user returns that code,
		// or RET_BAD_ACCOUNT_INFO when it is 0.
		int rs = GetLastError();
		if (user == null) {
			return rs != 0 ? rs : MT4ManagerError.RET_BAD_ACCOUNT_INFO;
		}

		boolean userReadOnly = user.getEnableReadOnly() == 1;
		if (readonly == userReadOnly) {
			return 0;
		} else {
			// The update goes through userRecordUpdate, so this record's password fields are
			// cleared before sending.
			user.setEnableReadOnly(readonly ? 1 : 0);
			return userRecordUpdate(user);
		}
	}

	@Override
	public int userPasswordCheck(int login, String passwordCrypt) {
		return UserPasswordCheck(ptr, login, passwordCrypt);
	}

	@Override
	public int userPasswordSet(int login, String passwordCrypt, int readOnly, int type) {
		return UserPasswordSet(ptr, login, passwordCrypt, readOnly, type);
	}

	@Override
	public MarginLevel marginLevelQuery(int login, String group) {
		if (getWorkMode().equals(WorkMode.NORMAL)) {
			// NORMAL requests by login alone and ignores group. Other modes pass group to
			// MarginLevelGet.
			return MarginLevelRequest(ptr, login);
		} else {
			return MarginLevelGet(ptr, login, group);
		}
	}

}
