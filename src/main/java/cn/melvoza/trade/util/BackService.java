package cn.melvoza.trade.util;

/**
 * Implementations return the response message for the named service as raw bytes.
 */
public interface BackService {
	/**
	 * service执行方法
	 * @param utcTime 交易时间
	 * @param serviceName 服务名称
	 * @param in 请求内容
	 * @return 响应报文内容
	 * @throws Exception
	 */
	public byte[] execute(String utcTime,String serviceName,String in) throws Exception;
}
