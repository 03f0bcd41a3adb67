package stubs;

import cn.melvoza.soa.api.mt4.jni.bean.MarginLevel;
import cn.melvoza.soa.api.mt4.jni.bean.TradeRecord;
import cn.melvoza.soa.api.mt4.jni.bean.TradeTransInfo;
import cn.melvoza.soa.api.mt4.jni.bean.UserRecord;
import cn.melvoza.soa.api.mt4.jni.type.MT4ManagerError;
import cn.melvoza.soa.api.mt4.jni.type.TradeCmdType;
import cn.melvoza.soa.api.mt4.jni.type.TradeTransType;
import cn.melvoza.util.ConfigHelper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the MT4 trading servers behind the native library "MT4Warpper" (stubs/c forwards each
 * native method here). Per host it keeps the manager accounts allowed to log in, and in memory the
 * users with their passwords, the open trades and the closed trades; each native handle is a session
 * (connected host, logged in, pumping). Hosts, managers and starting users and trades come from the
 * data file named by the setting mt4.stub.data (see stubs/resources/mt4_data.properties).
 */
public class MT4Server {
	static class Host {
		Map<Integer, String> managers = new HashMap<Integer, String>();
		Map<Integer, UserRecord> users = new TreeMap<Integer, UserRecord>();
		Map<Integer, String[]> passwords = new HashMap<Integer, String[]>(); // master, investor
		List<TradeRecord> open = new ArrayList<TradeRecord>();
		List<TradeRecord> closed = new ArrayList<TradeRecord>();
		int nextOrder = 1;
	}

	static class Session {
		Host host;
		boolean logined;
		boolean pumping;
	}

	private static final Map<String, Host> hosts = load();
	private static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	private static final ThreadLocal<Integer> lastError = new ThreadLocal<Integer>();
	private static int nextPtr = 1;

	private static Map<String, Host> load() {
		Map<String, Host> hosts = new HashMap<String, Host>();
		Properties p = new Properties();
		try {
			InputStream in = MT4Server.class.getClassLoader()
					.getResourceAsStream(ConfigHelper.getInstance().getConfig("mt4.stub.data"));
			p.load(new InputStreamReader(in, "UTF-8"));
			in.close();
			SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Pattern key = Pattern.compile("(.+)\\.(manager|user|open|closed)\\.(\\d+)");
			for (String name : new TreeMap<Object, Object>(p).keySet().toArray(new String[0])) {
				Matcher m = key.matcher(name);
				if (!m.matches()) {
					continue;
				}
				if (!hosts.containsKey(m.group(1))) {
					hosts.put(m.group(1), new Host());
				}
				Host host = hosts.get(m.group(1));
				int id = Integer.parseInt(m.group(3));
				String[] v = p.getProperty(name).split("\\|", -1);
				if (m.group(2).equals("manager")) {
					host.managers.put(id, v[0]);
				} else if (m.group(2).equals("user")) {
					// group|name|password|investor password|balance|credit|leverage|enable|read-only
					UserRecord u = new UserRecord();
					u.setLogin(id);
					u.setGroup(v[0]);
					u.setName(v[1]);
					u.setBalance(Double.parseDouble(v[4]));
					u.setCredit(Double.parseDouble(v[5]));
					u.setLeverage(Integer.parseInt(v[6]));
					u.setEnable(Integer.parseInt(v[7]));
					u.setEnableReadOnly(Integer.parseInt(v[8]));
					u.setRegDate(new Date());
					host.users.put(id, u);
					host.passwords.put(id, new String[] { v[2], v[3] });
				} else {
					// login|symbol|cmd|volume|open price|profit[|close price|close time]
					TradeRecord t = new TradeRecord();
					t.setOrder(id);
					t.setLogin(Integer.parseInt(v[0]));
					t.setSymbol(v[1]);
					t.setCmd(Integer.parseInt(v[2]));
					t.setVolume(Integer.parseInt(v[3]));
					t.setOpenPrice(Double.parseDouble(v[4]));
					t.setProfit(Double.parseDouble(v[5]));
					t.setDigits(5);
					t.setOpenTime(new Date());
					if (m.group(2).equals("closed")) {
						t.setClosePrice(Double.parseDouble(v[6]));
						t.setCloseTime(time.parse(v[7]));
						t.setOpenTime(t.getCloseTime());
						host.closed.add(t);
					} else {
						host.open.add(t);
					}
					host.nextOrder = Math.max(host.nextOrder, id + 1);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("MT4 stand-in data not loaded", e);
		}
		return hosts;
	}

	/** Copies a bean field by field, so callers never hold the server's own records. */
	@SuppressWarnings("unchecked")
	private static <T> T copy(T bean) {
		try {
			T c = (T) bean.getClass().newInstance();
			for (Field f : bean.getClass().getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(c, f.get(bean));
				}
			}
			return c;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int error(int code) {
		lastError.set(code);
		return code;
	}

	/** The host of a logged-in session (a pumping one when pumping is set), or null. */
	private static Host host(int ptr, boolean pumping) {
		Session s = sessions.get(ptr);
		if (s == null || s.host == null || !s.logined || (pumping && !s.pumping)) {
			error(MT4ManagerError.RET_NO_CONNECT);
			return null;
		}
		error(MT4ManagerError.RET_OK);
		return s.host;
	}

	public static int isOverLength(String s, int maxLength) {
		try {
			return s.getBytes("GBK").length > maxLength ? 1 : 0;
		} catch (Exception e) {
			return 1;
		}
	}

	public static synchronized int init() {
		sessions.put(nextPtr, new Session());
		return nextPtr++;
	}

	public static synchronized int Release(int ptr) {
		sessions.remove(ptr);
		return error(MT4ManagerError.RET_OK);
	}

	public static String ErrorDescription(int ptr, int error) {
		return error == 0 ? "OK" : error == 1 ? "OK, no data" : error == 3 ? "Invalid data"
				: error == 6 ? "No connection" : error == 134 ? "Not enough money" : "Error " + error;
	}

	public static int GetLastError() {
		return lastError.get() == null ? 0 : lastError.get();
	}

	public static synchronized int Connect(int ptr, String server) {
		Session s = sessions.get(ptr);
		if (s == null || !hosts.containsKey(server)) {
			return error(MT4ManagerError.RET_NO_CONNECT);
		}
		s.host = hosts.get(server);
		return error(MT4ManagerError.RET_OK);
	}

	public static synchronized int Disconnect(int ptr) {
		sessions.put(ptr, new Session());
		return error(MT4ManagerError.RET_OK);
	}

	public static synchronized int IsConnected(int ptr) {
		Session s = sessions.get(ptr);
		return s != null && s.host != null ? 1 : 0;
	}

	public static synchronized int Login(int ptr, int login, String password) {
		Session s = sessions.get(ptr);
		if (s == null || s.host == null) {
			return error(MT4ManagerError.RET_NO_CONNECT);
		}
		s.logined = password != null && password.equals(s.host.managers.get(login));
		return error(s.logined ? MT4ManagerError.RET_OK : MT4ManagerError.RET_INVALID_DATA);
	}

	/**
	 * The flags are ignored here, and no notification is set up: the session is only marked as
	 * pumping. The MT4 Manager API uses the flags to choose what the pump delivers and notifies
	 * the caller of updates.
	 */
	public static synchronized int PumpingSwitch(int ptr, int flags) {
		if (host(ptr, false) == null) {
			return GetLastError();
		}
		sessions.get(ptr).pumping = true;
		return MT4ManagerError.RET_OK;
	}

	/**
	 * Only the local session is checked here. The MT4 Manager API sends a ping to the server.
	 */
	public static synchronized int Ping(int ptr) {
		return error(IsConnected(ptr) == 1 ? MT4ManagerError.RET_OK : MT4ManagerError.RET_NO_CONNECT);
	}

	/**
	 * This returns the local clock in seconds. The MT4 Manager API returns the trade server's
	 * time.
	 */
	public static synchronized long ServerTime(int ptr) {
		return IsConnected(ptr) == 1 ? System.currentTimeMillis() / 1000L : 0L;
	}

	private static UserRecord[] users(int ptr, boolean pumping, int[] logins) {
		Host host = host(ptr, pumping);
		if (host == null) {
			return null;
		}
		List<UserRecord> found = new ArrayList<UserRecord>();
		for (UserRecord u : host.users.values()) {
			boolean wanted = logins == null;
			for (int i = 0; logins != null && i < logins.length; i++) {
				wanted |= logins[i] == u.getLogin();
			}
			if (wanted) {
				found.add(copy(u));
			}
		}
		if (found.isEmpty()) {
			error(MT4ManagerError.RET_OK_NONE);
		}
		return found.toArray(new UserRecord[found.size()]);
	}

	public static synchronized UserRecord[] UsersRequest(int ptr) {
		return users(ptr, false, null);
	}

	public static synchronized UserRecord[] UsersGet(int ptr) {
		return users(ptr, true, null);
	}

	public static synchronized UserRecord[] UserRecordsRequest(int ptr, int[] logins) {
		return users(ptr, false, logins);
	}

	public static synchronized UserRecord UserRecordGet(int ptr, int login) {
		UserRecord[] found = users(ptr, true, new int[] { login });
		return found == null || found.length == 0 ? null : found[0];
	}

	/** A login of 0 gets the next free login, written back into the caller's record. */
	public static synchronized int UserRecordNew(int ptr, UserRecord user) {
		Host host = host(ptr, false);
		if (host == null) {
			return GetLastError();
		}
		if (user.getLogin() == 0) {
			user.setLogin(host.users.isEmpty() ? 1000 : ((TreeMap<Integer, UserRecord>) host.users).lastKey() + 1);
		}
		if (host.users.containsKey(user.getLogin())) {
			return error(MT4ManagerError.RET_INVALID_DATA);
		}
		host.passwords.put(user.getLogin(), new String[] { user.getPassword(), user.getPasswordInvestor() });
		UserRecord stored = copy(user);
		stored.setPassword(null);
		stored.setPasswordInvestor(null);
		stored.setPasswordPhone(null);
		stored.setRegDate(new Date());
		host.users.put(user.getLogin(), stored);
		return MT4ManagerError.RET_OK;
	}

	public static synchronized int UserRecordUpdate(int ptr, UserRecord user) {
		Host host = host(ptr, false);
		if (host == null) {
			return GetLastError();
		}
		if (!host.users.containsKey(user.getLogin())) {
			return error(MT4ManagerError.RET_INVALID_DATA);
		}
		host.users.put(user.getLogin(), copy(user));
		return MT4ManagerError.RET_OK;
	}

	/** Either the master or the investor password passes. */
	public static synchronized int UserPasswordCheck(int ptr, int login, String password) {
		Host host = host(ptr, false);
		if (host == null) {
			return GetLastError();
		}
		String[] pwd = host.passwords.get(login);
		boolean ok = pwd != null && password != null && (password.equals(pwd[0]) || password.equals(pwd[1]));
		return ok ? MT4ManagerError.RET_OK : error(MT4ManagerError.RET_INVALID_DATA);
	}

	/**
	 * cleanPubKey is ignored here. In the MT4 Manager API it asks for the user's public key to be
	 * cleared.
	 */
	public static synchronized int UserPasswordSet(int ptr, int login, String password, int investor, int cleanPubKey) {
		Host host = host(ptr, false);
		if (host == null) {
			return GetLastError();
		}
		if (!host.passwords.containsKey(login)) {
			return error(MT4ManagerError.RET_INVALID_DATA);
		}
		host.passwords.get(login)[investor == 1 ? 1 : 0] = password;
		return MT4ManagerError.RET_OK;
	}

	/** Only balance operations: the amount goes to the balance and a closed balance record. */
	public static synchronized int TradeTransaction(int ptr, TradeTransInfo trans) {
		Host host = host(ptr, false);
		if (host == null) {
			return GetLastError();
		}
		UserRecord user = host.users.get(trans.getOrderBy());
		if (trans.getType() != TradeTransType.TT_BR_BALANCE || trans.getCmd() != TradeCmdType.OP_BALANCE
				|| user == null) {
			return error(MT4ManagerError.RET_INVALID_DATA);
		}
		if (user.getBalance() + trans.getPrice() < 0) {
			return error(MT4ManagerError.RET_TRADE_NO_MONEY);
		}
		user.setBalance(user.getBalance() + trans.getPrice());
		TradeRecord record = new TradeRecord();
		record.setOrder(host.nextOrder++);
		record.setLogin(user.getLogin());
		record.setCmd(TradeCmdType.OP_BALANCE);
		record.setProfit(trans.getPrice());
		record.setComment(trans.getComment());
		record.setOpenTime(new Date());
		record.setCloseTime(record.getOpenTime());
		host.closed.add(record);
		return MT4ManagerError.RET_OK;
	}

	private static TradeRecord[] trades(Host host, List<TradeRecord> from, int login, String group, int[] orders) {
		List<TradeRecord> found = new ArrayList<TradeRecord>();
		for (TradeRecord t : host == null ? new ArrayList<TradeRecord>() : from) {
			UserRecord user = host.users.get(t.getLogin());
			boolean wanted = (login == 0 || t.getLogin() == login)
					&& (group == null || (user != null && group.equals(user.getGroup())));
			if (orders != null) {
				wanted = false;
				for (int order : orders) {
					wanted |= order == t.getOrder();
				}
			}
			if (wanted) {
				found.add(copy(t));
			}
		}
		return host == null ? null : found.toArray(new TradeRecord[found.size()]);
	}

	public static synchronized TradeRecord[] TradesRequest(int ptr) {
		Host host = host(ptr, false);
		return trades(host, host == null ? null : host.open, 0, null, null);
	}

	public static synchronized TradeRecord[] TradesGet(int ptr) {
		Host host = host(ptr, true);
		return trades(host, host == null ? null : host.open, 0, null, null);
	}

	public static synchronized TradeRecord[] TradesGetByLogin(int ptr, int login, String group) {
		Host host = host(ptr, true);
		return trades(host, host == null ? null : host.open, login, group, null);
	}

	public static synchronized TradeRecord[] TradeRecordsRequest(int ptr, int[] orders) {
		Host host = host(ptr, false);
		return trades(host, host == null ? null : host.open, 0, null, orders);
	}

	public static synchronized TradeRecord TradeRecordGet(int ptr, int order) {
		Host host = host(ptr, true);
		TradeRecord[] found = trades(host, host == null ? null : host.open, 0, null, new int[] { order });
		return found == null || found.length == 0 ? null : found[0];
	}

	/** Closed records of the login whose close time (seconds) lies in [from, to]. */
	public static synchronized TradeRecord[] TradesUserHistory(int ptr, int login, long from, long to) {
		Host host = host(ptr, false);
		TradeRecord[] closed = trades(host, host == null ? null : host.closed, login, null, null);
		List<TradeRecord> found = new ArrayList<TradeRecord>();
		for (int i = 0; closed != null && i < closed.length; i++) {
			long time = closed[i].getCloseTime().getTime() / 1000L;
			if (time >= from && time <= to) {
				found.add(closed[i]);
			}
		}
		return closed == null ? null : found.toArray(new TradeRecord[found.size()]);
	}

	/**
	 * Equity is balance + credit + open profit; each open lot (volume 100) of 100000 units at its open
	 * price takes that value divided by the leverage as margin.
	 */
	private static MarginLevel margin(Host host, int login) {
		UserRecord user = host == null ? null : host.users.get(login);
		if (user == null) {
			return null;
		}
		MarginLevel level = new MarginLevel();
		level.setLogin(login);
		level.setGroup(user.getGroup());
		level.setLeverage(user.getLeverage());
		level.setBalance(user.getBalance());
		level.setUpdated((int) (System.currentTimeMillis() / 1000L));
		double equity = user.getBalance() + user.getCredit();
		double margin = 0;
		for (TradeRecord t : host.open) {
			if (t.getLogin() == login) {
				equity += t.getProfit();
				margin += t.getVolume() / 100.0 * 100000 * t.getOpenPrice() / Math.max(1, user.getLeverage());
				level.setVolume(level.getVolume() + t.getVolume());
			}
		}
		level.setEquity(equity);
		level.setMargin(margin);
		level.setMarginFree(equity - margin);
		level.setMarginLevel(margin > 0 ? equity / margin * 100 : 0);
		return level;
	}

	public static synchronized MarginLevel MarginLevelRequest(int ptr, int login) {
		return margin(host(ptr, false), login);
	}

	public static synchronized MarginLevel MarginLevelGet(int ptr, int login, String group) {
		return margin(host(ptr, true), login);
	}
}
