/*
 * Runnable that keeps a watched manager connected and logged in with the configured work mode. A
 * second manager, taken from the Spring bean "mt4Manager" and logged in as NORMAL, acts as a
 * probe. Every waitTimeout ms the loop holds this object's monitor and the watched manager's
 * monitor together. It then checks that the watched manager is connected, that the probe is
 * connected, and that the probe's server time is non-zero. If any check fails, it disconnects and
 * reconnects both managers, watched first. The loop ends once exit is true, and then only the
 * probe is disconnected.
 */
package cn.melvoza.soa.api.mt4.jni;

import cn.melvoza.soa.api.mt4.jni.type.WorkMode;
import cn.melvoza.soa.api.mt4.service.type.MT4ManagerServiceError;
import cn.melvoza.util.SpringContextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MT4ManagerWatcher<T extends MT4Manager> implements Runnable {

	private Logger LOGGER = LoggerFactory.getLogger(MT4ManagerWatcher.class);

	/**
	 * Volatile, so a setExit(true) from another thread is seen at the next loop check. That check
	 * comes after the current wait ends or is woken by notify on this object.
	 */
	volatile boolean exit = false;
	/**
	 * Milliseconds between checks. The constructor overwrites this default.
	 */
	private long waitTimeout = 3000;
	private MT4Manager mt4MgrWatched = null;
	private int login;
	private String password;
	private WorkMode workMode = WorkMode.NORMAL;
	private int pumpingFlags = 0;
	private String host;

	public MT4ManagerWatcher(T mt4Manager, String host, int login, String password, WorkMode workMode,
			int pumpingFlags, long waitTimeout) {
		this.mt4MgrWatched = mt4Manager;
		this.host = host;
		this.login = login;
		this.password = password;
		this.workMode = workMode;
		this.pumpingFlags = pumpingFlags;
		this.waitTimeout = waitTimeout;
	}

	@Override
	public void run() {
		LOGGER.info("MT4 pumping守护线程启动");

		// 临时连接使用NORMAL模式登录
		MT4Manager mt4Manager = (MT4Manager) SpringContextUtils.getBean("mt4Manager");

		connectAndLogin(mt4Manager, WorkMode.NORMAL);

		while (!exit) {
			// The monitor on this is needed for wait(waitTimeout). It also lets notify on this
			// watcher end a wait early.
			synchronized (this) {
				try {
					// Holding the watched manager's monitor during the check and reconnect
					// serializes this with any other block synchronized on the same object.
					synchronized (mt4MgrWatched) {
						LOGGER.debug("检查连接");
						boolean isConnected = mt4MgrWatched.isConnected();
						if (isConnected == false
						// 用mt4Manager模拟并检查"与pumping服务器是否仍然保持连接"
								|| mt4Manager.isConnected() == false
								|| mt4Manager.serverTime() == 0) {
							LOGGER.info("连接已断开");
							LOGGER.info("重新连接&登录，host=" + host + " login=" + login + " workMode=" + workMode
									+ " pumpingFlags=" + pumpingFlags);
							// Disconnecting first means connect is always tried on a closed
							// connection.
							if (mt4MgrWatched.isConnected()) {
								mt4MgrWatched.disconnect();
							}
							connectAndLogin(mt4MgrWatched, workMode);

							LOGGER.info("重新连接&登录(临时连接)，host=" + host + " login=" + login + " workMode=" + WorkMode.NORMAL);
							if (mt4Manager.isConnected()) {
								mt4Manager.disconnect();
							}
							connectAndLogin(mt4Manager, WorkMode.NORMAL);
						} else {
							LOGGER.debug("连接ok");
						}
					}

					// The probe is pinged on every pass, even after a reconnect.
					mt4Manager.ping();
					wait(waitTimeout);
				} catch (InterruptedException e) {
					LOGGER.error(null, e);
				} catch (Exception e) {
					// Errors are logged and the loop waits as usual before the next check.
					LOGGER.error(null, e);
					try {
						wait(waitTimeout);
					} catch (InterruptedException ie) {
						LOGGER.error(null, ie);
					}
				}
			}
		}// while

		// 退出
		if (mt4Manager.isConnected()) {
			// The watched manager is left connected on exit.
			mt4Manager.disconnect();
		}

		LOGGER.info("MT4 pumping守护线程退出");
	}

	/**
	 * Null arguments are ignored. Login is only tried after connect returns 0. Failures are only
	 * logged, using the watched manager's errorDescription even for the probe, and the next check
	 * retries.
	 */
	private void connectAndLogin(MT4Manager mt4Manager, WorkMode workMode) {
		if (mt4Manager == null || workMode == null) {
			return;
		}

		int ret = mt4Manager.connect(this.getHost());
		if (ret == 0) {
			ret = mt4Manager.login(this.getLogin(), this.getPassword(), workMode, this.getPumpingFlags());
			if (ret == 0) {
				LOGGER.info("连接&登录成功，" + workMode);
			} else {
				LOGGER.error("登录出错，" + workMode + "：" + MT4ManagerServiceError.toFmtErr(ret) + "，"
						+ mt4MgrWatched.errorDescription(ret));
			}
		} else {
			LOGGER.error("连接出错，" + workMode + "：" + MT4ManagerServiceError.toFmtErr(ret) + "，"
					+ mt4MgrWatched.errorDescription(ret));
		}
	}

	public final boolean isExit() {
		return exit;
	}

	public final void setExit(boolean exit) {
		this.exit = exit;
	}

	public final long getWaitTimeout() {
		return waitTimeout;
	}

	public final void setWaitTimeout(long waitTimeout) {
		this.waitTimeout = waitTimeout;
	}

	public final MT4Manager getMt4MgrWatched() {
		return mt4MgrWatched;
	}

	public final void setMt4MgrWatched(MT4Manager mt4MgrWatched) {
		this.mt4MgrWatched = mt4MgrWatched;
	}

	public final int getLogin() {
		return login;
	}

	public final void setLogin(int login) {
		this.login = login;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final WorkMode getWorkMode() {
		return workMode;
	}

	public final void setWorkMode(WorkMode workMode) {
		this.workMode = workMode;
	}

	public final int getPumpingFlags() {
		return pumpingFlags;
	}

	public final void setPumpingFlags(int pumpingFlags) {
		this.pumpingFlags = pumpingFlags;
	}

	/**
	 * getServer/setServer and getHost/setHost read and write the same host field.
	 */
	public final String getServer() {
		return host;
	}

	public final void setServer(String server) {
		this.host = server;
	}

	public final String getHost() {
		return host;
	}

	public final void setHost(String host) {
		this.host = host;
	}

}
