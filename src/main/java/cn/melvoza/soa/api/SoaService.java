/*
 * Checks a remote call envelope, authenticates its caller and dispatches it by reflection to a
 * Spring bean, turning every failure into an error TrafficParam instead of throwing. The caller
 * record comes from getSysInfo, which reads CacheCenter first and queries the TGROUPSYSINFO table
 * through the injected DatabaseService only on a miss. Internal callers pass an IP allow-list
 * check; all others pass a time-window check and an RSA signature check. After that the bean named
 * by servicePath is looked up, and the method named by method, taking one TrafficParam, is invoked
 * on it.
 */
package cn.melvoza.soa.api;

import cn.melvoza.soa.api.database.DatabaseService;
import cn.melvoza.soa.api.model.TrafficParam;
import cn.melvoza.util.BaseException;
import cn.melvoza.util.CacheCenter;
import cn.melvoza.util.RSAUtil;
import cn.melvoza.util.SpringContextUtils;
import cn.melvoza.util.SqlUtil;

import com.alibaba.dubbo.rpc.RpcContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 接口访问流量控制类 <code>SoaService</code> 提供安全的接口方法统一执行机制。
 * 
 */
public class SoaService implements Service {
	private static Logger logger = LoggerFactory.getLogger(SoaService.class);
	/**
	 * Set through setDatabaseService before the first cache miss, because getSysInfo uses it to
	 * load caller records.
	 */
	private DatabaseService databaseService;
	/**
	 * 5 * 60 * 1000 = 300000 ms, so a call stamped at time T is accepted only while the server
	 * clock is between T - 300000 and T + 300000.
	 */
	private static final long SIGN_VALID_MILLIS = 5 * 60 * 1000L;

	public void setDatabaseService(DatabaseService databaseService) {
		this.databaseService = databaseService;
	}

	/**
	 * 接口访问流量控制方法
	 * <p>
	 * invoker、invokerIp、invokerTime、servicePath和method参数必须指定。
	 * <p>
	 * 内网调用方校验来源IP是否授权，来源IP通过dubbo上下文获取；其他调用方校验sign签名及其调用时间。
	 * <p>
	 * 校验通过后按照servicePath获取服务对象，再按照method反射调用，出错时返回带错误码的<code>TrafficParam</code>。
	 * 
	 * @param param 调用参数
	 * @return 返回参数
	 * @throws BaseException
	 */
	@Override
	public TrafficParam execute(TrafficParam param) throws BaseException {
		TrafficParam resp = null;
		try {
			logger.info("收到请求：" + param);
			if (param == null) {
				throw new BaseException("US0000", "输入参数不能为空");
			}
			if (param.getInvoker() == null) {
				throw new BaseException("US0000", "invoker必须指定");
			}
			if (param.getInvokerIp() == null) {
				throw new BaseException("US0000", "InvokerIp必须指定");
			}
			// invokerTime is a primitive, so zero or any negative value counts as missing.
			if (param.getInvokerTime() < 1) {
				throw new BaseException("US0000", "InvokerTime必须指定");
			}
			if (param.getServicePath() == null) {
				throw new BaseException("US0000", "ServicePath必须指定");
			}
			if (param.getMethod() == null) {
				throw new BaseException("US0000", "Method必须指定");
			}

			// 核查基础信息
			Map<String, Object> sysInfo = getSysInfo(param.getInvoker());
			if (sysInfo == null) {
				throw new BaseException("US0001", "invoker不存在");
			}

			// Only the exact value "N" selects the IP check; null or any other value takes the
			// signature branch.
			String exteriorConnect = SqlUtil.getString(sysInfo, "EXTERIORCONNECT");
			// 内网连接，校验IP授权
			if ("N".equals(exteriorConnect)) {
				String allowedIp = SqlUtil.getString(sysInfo, "IPADDRESS", true);

				// 来源IP只取dubbo上下文中的连接地址，不信任请求中自报的invokerIp；进程内调用视为本机
				String ip = RpcContext.getContext().getRemoteHost();
				if (ip == null) {
					ip = "127.0.0.1";
				}
				if (!isIpListed(allowedIp, ip)) {
					throw new BaseException("US0004", "InvokerIp没有授权");
				}
			} else {
				// 公网连接
				if (param.getSign() == null) {
					throw new BaseException("US0005", "Invoker签名数据丢失");
				}

				// 获取公钥，判断是否正确
				String pubKey = SqlUtil.getString(sysInfo, "PUBKEY", true);
				if (pubKey.length() < 216) {
					throw new BaseException("US0006", "Invoker公钥不正确");
				}
				// The signed text joins invoker and invokerTime with an underscore, so invoker
				// "A1" at time 1000 must have signed "A1_1000".
				String plainText = param.getInvoker() + "_" + param.getInvokerTime();
				// 签名只在调用时间前后SIGN_VALID_MILLIS毫秒内有效，过期的签名不能重放
				if (Math.abs(System.currentTimeMillis() - param.getInvokerTime()) > SIGN_VALID_MILLIS) {
					throw new BaseException("US0007", "签名已过期");
				}
				try {
					boolean match = RSAUtil.verifyData(param.getSign(), plainText, pubKey, "UTF-8");
					if (!match) {
						throw new BaseException("US0007", "签名不匹配");
					}
				} catch (BaseException be) {
					throw be;
				} catch (Exception ex) {
					throw new BaseException("US0007", "验证签名错误");
				}
			}

			// 获取服务类
			Object service = null;
			try {
				// Any failure to resolve the bean is reported as US0002.
				service = SpringContextUtils.getBean(param.getServicePath());
			} catch (Exception ex) {
				throw new BaseException("US0002", "ServicePath不存在");
			}

			// 获取方法
			Method m = null;
			Class<?> clazz;
			try {
				clazz = service.getClass();
				// getDeclaredMethod sees only methods declared directly on the bean's runtime
				// class with exactly one TrafficParam parameter, so inherited methods are not
				// found.
				m = clazz.getDeclaredMethod(param.getMethod(), TrafficParam.class);
			} catch (Exception ex) {
				throw new BaseException("US0003", "Method不存在");
			}

			// 执行方法
			try {
				resp = (TrafficParam) m.invoke(service, param);
			} catch (InvocationTargetException ie) {
				// The target's own exception is unwrapped, so a BaseException thrown by the
				// service reaches the handler below with its own error code.
				throw ie.getTargetException();
			} catch (Exception e) {
				throw e;
			}

		} catch (BaseException be) {
			// Error responses are built from the request with result 1, while success responses
			// are whatever the target method returned.
			resp = new TrafficParam(param);
			resp.setResult(1);
			resp.setErrCode(be.getErrcode());
			resp.setErrMsg(be.getMessage());
		} catch (Throwable ex) {
			// Every other throwable is logged with its stack trace, and the caller gets only the
			// generic US0000 code.
			logger.warn("系统错误", ex);
			resp = new TrafficParam(param);
			resp.setResult(1);
			resp.setErrCode("US0000");
			resp.setErrMsg("系统错误");
		}

		logger.info("处理结果：" + resp);
		return resp;
	}

	/**
	 * 判断ip是否作为完整地址出现在授权地址列表中
	 */
	private static boolean isIpListed(String allowedIp, String ip) {
		// An empty ip would match at every index of indexOf, so it is rejected up front.
		if (ip.length() == 0) {
			return false;
		}
		int from = 0;
		int idx;
		while ((idx = allowedIp.indexOf(ip, from)) >= 0) {
			int end = idx + ip.length();
			boolean startOk = idx == 0 || !isAddressChar(allowedIp.charAt(idx - 1));
			boolean endOk = end == allowedIp.length() || !isAddressChar(allowedIp.charAt(end));
			if (startOk && endOk) {
				return true;
			}
			from = idx + 1;
		}
		return false;
	}

	/**
	 * Letters and ':' count as address characters so that hex IPv6 groups and hostnames are not
	 * split in the middle.
	 */
	private static boolean isAddressChar(char c) {
		return Character.isLetterOrDigit(c) || c == '.' || c == ':';
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getSysInfo(String sysId) throws Exception {
		String key = "TGROUPSYSINFO_" + sysId;
		Object cached = CacheCenter.getInstance().get(key);
		// 缓存中的"*NULL*"表示该系统不存在
		if ("*NULL*".equals(cached)) {
			return null;
		}
		// Any cached value other than the sentinel is taken to be the row map stored below.
		Map<String, Object> val = (Map<String, Object>) cached;
		if (val == null) {
			val = databaseService.queryForMap("select * from GROUPDC.TGROUPSYSINFO where SYSID = ? ", new Object[] { sysId });
			// A missing caller is also cached, as the sentinel, so repeated lookups of an unknown
			// invoker do not query the table again; a BaseException from the query reaches execute
			// with its own code.
			if (val == null) {
				CacheCenter.getInstance().set(key, "*NULL*");
			} else {
				CacheCenter.getInstance().set(key, val);
			}
		}
		return val;
	}
}
