/*
 * Lends MT4Manager instances to a commons-pool2 pool, taking each new one from the Spring bean
 * "mt4Manager". Connecting happens at activation: a borrowed manager that is disconnected, or that
 * reports server time 0, is connected to the stored url and logged in with the stored login and
 * password before the caller gets it. Passivation only logs. Destruction disconnects a manager
 * that is still connected.
 */
package cn.melvoza.soa.api.mt4.service.pool;

import cn.melvoza.soa.api.mt4.jni.MT4Manager;
import cn.melvoza.soa.api.mt4.jni.type.WorkMode;
import cn.melvoza.soa.api.mt4.service.type.MT4ManagerServiceError;
import cn.melvoza.util.SpringContextUtils;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 连接池工厂
 *
 */
public class MT4ManagerPoolFactory extends BasePooledObjectFactory<MT4Manager>{
	private Logger LOGGER = LoggerFactory.getLogger(MT4ManagerPoolFactory.class);
	
	private String url;
	
	private int login;
	
	private String password;
	
	public MT4ManagerPoolFactory(String url, int login, String password) {
		this.url = url;
		this.login = login;
		this.password = password;
		LOGGER.info("连接池创建");
	}

	@Override
	public MT4Manager create() throws Exception {
		// No connection is made here. A fresh instance stays unconnected until activateObject runs
		// on the borrow.
		MT4Manager mt4Manager = (MT4Manager) SpringContextUtils.getBean("mt4Manager");
		LOGGER.info("创建连接：" + mt4Manager.hashCode());
		return mt4Manager;
	}

	@Override
	public PooledObject<MT4Manager> wrap(MT4Manager obj) {
		return new DefaultPooledObject<MT4Manager>(obj);
	}

	@Override
	public void activateObject(PooledObject<MT4Manager> p) throws Exception {
		MT4Manager mt4Manager = p.getObject();
		LOGGER.info("激活连接：" + mt4Manager.hashCode());
		// A server time of 0 is treated as a dead link even when isConnected reports true, so
		// either case leads to a new connect and login.
		if (!mt4Manager.isConnected() || mt4Manager.serverTime() == 0L) {
			LOGGER.info("连接&登录，host=" + url + " login=" + login + " workMode="
					+ WorkMode.NORMAL + " pumpingFlags=0");
			int ret = mt4Manager.connect(url);
			// Login runs only after connect returns 0. A failure in either step is only logged
			// with its MT4-formatted code, and activation still completes, so the caller can
			// receive an unconnected manager.
			if (ret == 0) {
				ret = mt4Manager.login(login, password, WorkMode.NORMAL, 0);
				if (ret == 0) {
					LOGGER.info("连接&登录成功");
				} else {
					LOGGER.error("登录出错：" + MT4ManagerServiceError.toFmtErr(ret) + "，" + mt4Manager.errorDescription(ret));
				}
			} else {
				LOGGER.error("连接出错：" + MT4ManagerServiceError.toFmtErr(ret) + "，" + mt4Manager.errorDescription(ret));
			}
		}
		super.activateObject(p);
	}

	@Override
	public void passivateObject(PooledObject<MT4Manager> p) throws Exception {
		MT4Manager mt4Manager = p.getObject();
		LOGGER.info("钝化连接：" + mt4Manager.hashCode());
		super.passivateObject(p);
	}

	@Override
	public void destroyObject(PooledObject<MT4Manager> p) throws Exception {
		MT4Manager mt4Manager = p.getObject();
		if (mt4Manager.isConnected()) {
			mt4Manager.disconnect();
			LOGGER.info("连接断开：" + mt4Manager.hashCode());
		}
		LOGGER.info("销毁连接：" + mt4Manager.hashCode());
		super.destroyObject(p);
	}
}
