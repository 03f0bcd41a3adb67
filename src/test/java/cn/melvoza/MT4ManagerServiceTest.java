/*
 * Drives the MT4 manager service bean through account creation, password checks and changes,
 * balance moves, closing and queries, for real (R) and demo (M) account types, asserting the
 * BaseException code of each refusal. Accounts in the 6000s are created by the tests, while 7001,
 * with an open position and a closed trade, and 7002 must already exist. Demo results are read by
 * borrowing a raw MT4Manager from the impl and returning it in finally. Two tests build the impl
 * directly: one never started, one in mock mode.
 */
package cn.melvoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.melvoza.soa.api.mt4.jni.MT4Manager;
import cn.melvoza.soa.api.mt4.jni.MT4ManagerWatcher;
import cn.melvoza.soa.api.mt4.jni.bean.MarginLevel;
import cn.melvoza.soa.api.mt4.jni.bean.TradeRecord;
import cn.melvoza.soa.api.mt4.jni.bean.UserRecord;
import cn.melvoza.soa.api.mt4.jni.bean.UserTradeInfo;
import cn.melvoza.soa.api.mt4.jni.type.WorkMode;
import cn.melvoza.soa.api.mt4.service.MT4ManagerService;
import cn.melvoza.soa.api.mt4.service.impl.MT4ManagerServiceImpl;
import cn.melvoza.soa.api.mt4.service.type.AccountType;
import cn.melvoza.soa.api.mt4.service.type.CashIOType;
import cn.melvoza.soa.api.mt4.service.type.PasswordType;
import cn.melvoza.util.BaseException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** Runs through MT4ManagerImpl and its native library against the stand-in servers in stubs. */
public class MT4ManagerServiceTest extends PlatformTestBase {

	private static MT4ManagerService service() {
		return bean("mt4ManagerService", MT4ManagerService.class);
	}

	/**
	 * A record that passes validation: group real-std, investor password "Look" plus login plus
	 * "x", enabled, leverage 100; tests override fields to make it fail.
	 */
	private static UserRecord user(int login, String name, String password) {
		UserRecord u = new UserRecord();
		u.setLogin(login);
		u.setGroup("real-std");
		u.setName(name);
		u.setPassword(password);
		u.setPasswordInvestor("Look" + login + "x");
		u.setEnable(1);
		u.setLeverage(100);
		return u;
	}

	/**
	 * Wraps a throwing call for assertRefused; anonymous subclasses capture final locals.
	 */
	private static abstract class Call {
		abstract void run() throws Exception;
	}

	/**
	 * The exception message is the assertion text, so a wrong code shows the reason the service
	 * gave.
	 */
	private static void assertRefused(String code, Call call) throws Exception {
		try {
			call.run();
			fail();
		} catch (BaseException e) {
			assertEquals(e.getMessage(), code, e.getErrcode());
		}
	}

	/**
	 * Counts log rows for a login; creating a real account writes exactly one.
	 */
	private static int logRows(int login) {
		return jdbc().queryForInt("select count(*) from tfetmt4log where mtuserid = ?", login);
	}

	@Test
	public void createsRealAndDemoAccounts() throws Exception {
		service().createAccount(user(6001, "赵实户", "Real6001a"), AccountType.R);
		assertEquals("赵实户", service().queryUserRecord(6001, "Real6001a").getName());
		assertEquals(1, logRows(6001));

		service().createAccount(user(6002, "钱模拟", "Demo6002a"), AccountType.M);
		MT4ManagerServiceImpl impl = bean("mt4ManagerService", MT4ManagerServiceImpl.class);
		// The demo balance is read through a borrowed manager for the demo type, returned in
		// finally so the pool is not left short if the assertion fails.
		MT4Manager demo = impl.borrowMt4Manager(AccountType.M);
		try {
			// A new demo account starts with 5000.
			assertEquals(5000, demo.userRecordQuery(6002).getBalance(), 0.001);
		} finally {
			impl.returnMt4Manager(demo, AccountType.M);
		}
	}

	@Test
	public void preCreateAccountRefusesBadRecords() throws Exception {
		final UserRecord noName = user(6101, " ", "Good6101a");
		final UserRecord weak = user(6102, "周", "12345678");
		final UserRecord longCity = user(6103, "吴", "Good6103a");
		longCity.setCity("一二三四五六七八九十一二三四五六七");
		final UserRecord exists = user(7001, "郑", "Good7001a");
		// Each record fails validation with MT4999: blank name, all-digit password, 17-character
		// city.
		for (final UserRecord bad : new UserRecord[] { noName, weak, longCity }) {
			assertRefused("MT4999", new Call() {
				void run() throws Exception {
					service().preCreateAccount(bad, AccountType.R);
				}
			});
		}
		// An existing login, 7001, is refused with MT4065 instead.
		assertRefused("MT4065", new Call() {
			void run() throws Exception {
				service().preCreateAccount(exists, AccountType.R);
			}
		});
	}

	@Test
	public void checksAndChangesPasswords() throws Exception {
		service().createAccount(user(6201, "孙密码", "First6201a"), AccountType.R);
		// No exception means the password matched.
		service().checkAccountPassword(6201, "First6201a");
		assertRefused("MT4003", new Call() {
			void run() throws Exception {
				service().checkAccountPassword(6201, "Wrong6201a");
			}
		});
		service().updateAccountPassword(6201, "First6201a", PasswordType.MASTER, "Second6201b", AccountType.R);
		service().checkAccountPassword(6201, "Second6201b");
		// Changing the investor password still takes the current master password, Second6201b.
		service().updateAccountPassword(6201, "Second6201b", PasswordType.IVESTOR, "Watch6201c", AccountType.R);
		// The new investor password also passes checkAccountPassword.
		service().checkAccountPassword(6201, "Watch6201c");
		assertRefused("MT4003", new Call() {
			void run() throws Exception {
				service().checkAccountPassword(6201, "First6201a");
			}
		});
		// The replaced investor password is refused.
		assertRefused("MT4003", new Call() {
			void run() throws Exception {
				service().checkAccountPassword(6201, "Look6201x");
			}
		});

		service().createAccount(user(6202, "孙模拟", "Demo6202a"), AccountType.M);
		service().updateAccountPassword(6202, "Demo6202a", PasswordType.MASTER, "Next6202b", AccountType.M);
		MT4ManagerServiceImpl impl = bean("mt4ManagerService", MT4ManagerServiceImpl.class);
		MT4Manager demo = impl.borrowMt4Manager(AccountType.M);
		try {
			// userPasswordCheck returns 0 when the password matches.
			assertEquals(0, demo.userPasswordCheck(6202, "Next6202b"));
		} finally {
			impl.returnMt4Manager(demo, AccountType.M);
		}
	}

	@Test
	public void serviceWithoutPoolsRefusesWithErrorCode() throws Exception {
		// Built without init, so it has no manager pools; this call is refused with MT4006.
		final MT4ManagerServiceImpl notStarted = new MT4ManagerServiceImpl();
		assertRefused("MT4006", new Call() {
			void run() throws Exception {
				notStarted.updateAccountPassword(6203, "Demo6203a", PasswordType.MASTER, "Next6203b", AccountType.M);
			}
		});
	}

	@Test
	public void watcherWaitsAfterAFailingCheck() throws Exception {
		final AtomicInteger checks = new AtomicInteger();
		// Proxy manager whose isConnected always throws and counts its calls; other methods return
		// 0 if they return int and null otherwise.
		MT4Manager failing = (MT4Manager) Proxy.newProxyInstance(MT4Manager.class.getClassLoader(),
				new Class<?>[] { MT4Manager.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("isConnected")) {
							checks.incrementAndGet();
							throw new IllegalStateException("link lost");
						}
						return method.getReturnType() == int.class ? 0 : null;
					}
				});
		MT4ManagerWatcher<MT4Manager> watcher = new MT4ManagerWatcher<MT4Manager>(failing, "127.0.0.1:4431", 901,
				"RealMgr901", WorkMode.PUMPING, 0, 200);
		Thread thread = new Thread(watcher);
		thread.start();
		// Lets the watcher run for a second against the failing check.
		Thread.sleep(1000);
		// Sets the exit flag and notifies under the watcher's own lock, which wakes it if it is
		// waiting on itself, so join returns promptly.
		synchronized (watcher) {
			watcher.setExit(true);
			watcher.notify();
		}
		thread.join(2000);
		// At most ten checks in a second means the watcher waits after a failed check instead of
		// retrying at once; the count is the failure message.
		assertTrue(String.valueOf(checks.get()), checks.get() <= 10);
	}

	@Test
	public void changesBalanceAndRefusesBadWithdrawals() throws Exception {
		service().createAccount(user(6301, "李余额", "Cash6301a"), AccountType.R);
		service().updateAccountBalance(6301, "Cash6301a", CashIOType.IN, 300);
		service().updateAccountBalance(6301, "Cash6301a", CashIOType.OUT, 120.5);
		UserRecord after = service().queryUserRecord(6301, "Cash6301a");
		// 300 in minus 120.5 out leaves 179.5.
		assertEquals(179.5, after.getBalance(), 0.001);
		assertEquals(0, after.getEnableReadOnly());
		assertRefused("MT4134", new Call() {
			void run() throws Exception {
				// Withdrawing 1000 against the 179.5 balance gives MT4134.
				service().updateAccountBalance(6301, "Cash6301a", CashIOType.OUT, 1000);
			}
		});
		assertRefused("MT4999", new Call() {
			void run() throws Exception {
				// A zero amount fails validation with MT4999.
				service().updateAccountBalance(6301, "Cash6301a", CashIOType.IN, 0);
			}
		});
		assertRefused("MT4998", new Call() {
			void run() throws Exception {
				// A withdrawal of 10 from 7001 is refused with MT4998.
				service().updateAccountBalance(7001, "Hold7001a", CashIOType.OUT, 10);
			}
		});
	}

	@Test
	public void closesOnlyEmptyAccounts() throws Exception {
		service().createAccount(user(6401, "周销户", "Shut6401a"), AccountType.R);
		service().closeAccount(6401, "Shut6401a", AccountType.R);
		// Closing leaves enable at 0; queryUserRecord accepts a null password here.
		assertEquals(0, service().queryUserRecord(6401, null).getEnable());
		assertRefused("MT4065", new Call() {
			void run() throws Exception {
				// 7001 cannot be closed and gives MT4065, while 7002 below gives MT4997.
				service().closeAccount(7001, "Hold7001a", AccountType.R);
			}
		});
		assertRefused("MT4997", new Call() {
			void run() throws Exception {
				service().closeAccount(7002, "Zero7002a", AccountType.R);
			}
		});
	}

	@Test
	public void queriesAccountMarginPositionsAndHistory() throws Exception {
		UserTradeInfo info = service().queryAccountInfo(7001, "Hold7001a");
		assertEquals("real-std", info.getUserRecord().getGroup());
		// The first open trade of 7001 is order 90001.
		assertEquals(90001, info.getTradeRecords()[0].getOrder());
		MarginLevel margin = service().queryMarginLevel(7001, "real-std", "Hold7001a");
		assertEquals(2535.5, margin.getEquity(), 0.001);
		assertEquals(1100, margin.getMargin(), 0.001);
		// One open position for 7001, queried with a null password.
		assertEquals(1, service().queryTradesPosition(7001, "real-std", null).length);
		// An unknown login gives null rather than throwing.
		assertNull(service().queryUserRecord(6999, null));

		// The deposit is not returned as trade history: 7002's history below is null, not an empty
		// array.
		service().updateAccountBalance(7002, "Zero7002a", CashIOType.IN, 50);
		// The window covers the past 365 days; 365L keeps the product in long, since 365 * 24 *
		// 3600 * 1000 is about 3.15e10 and would overflow int.
		Date from = new Date(System.currentTimeMillis() - 365L * 24 * 3600 * 1000);
		TradeRecord[] history = service().queryTradesHistory(7001, "Hold7001a", from, new Date());
		assertEquals(1, history.length);
		// The one closed trade of 7001 in the window is 80001, distinct from its open order 90001.
		assertEquals(80001, history[0].getOrder());
		assertNull(service().queryTradesHistory(7002, null, from, new Date()));
		final Date now = new Date();
		final Date earlier = new Date(now.getTime() - 1000);
		// A start one second after the end is refused with MT4999.
		assertRefused("MT4999", new Call() {
			void run() throws Exception {
				service().queryTradesHistory(7001, null, now, earlier);
			}
		});
	}

	@Test
	public void mockModeAnswersWithoutServer() throws Exception {
		// Mock mode is set before init; calls then answer without a server, here returning a user
		// named "Mock用户" for any login and password.
		MT4ManagerServiceImpl mock = new MT4ManagerServiceImpl();
		mock.setMock(true);
		mock.init();
		mock.createAccount(user(0, "吴模拟", "Mock0001a"), AccountType.R);
		assertEquals("Mock用户", mock.queryUserRecord(12345, "any").getName());
	}
}
