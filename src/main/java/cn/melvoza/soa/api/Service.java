package cn.melvoza.soa.api;

import cn.melvoza.soa.api.model.TrafficParam;
import cn.melvoza.util.BaseException;

/**
 * Every remote call goes through execute; servicePath names the target bean and method names one
 * of its methods.
 */
public interface Service {
	/**
	 * 接口统一调用入口
	 * <p>
	 * 校验调用方信息后，按照servicePath获取服务对象，再按照method反射调用对应的接口方法，返回结构为<code>TrafficParam</code>。
	 * 
	 * @param param 调用参数
	 * @return 返回参数
	 * @throws BaseException
	 */
	public TrafficParam execute(TrafficParam param) throws BaseException;
}
