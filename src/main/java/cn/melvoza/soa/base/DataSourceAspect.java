/*
 * Advice that passes the target DatabaseService's data source name to
 * DynamicDataSourceHolder.putDataSource before the call and calls clear after it.
 * DynamicDataSource then uses that value as its routing key. Targets of any other type are left
 * untouched. Errors in either step are logged and are not propagated to the intercepted call.
 */
package cn.melvoza.soa.base;

import cn.melvoza.soa.api.database.DatabaseService;

import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 动态数据源拦截
 */
public class DataSourceAspect {
	
	private static final Logger logger = LoggerFactory.getLogger(DataSourceAspect.class);

	/**
	 *拦截目标方法,获取强制指定的数据源
	 **/
	public void before(JoinPoint point) {
		Object target = point.getTarget();
		try {
			if(target instanceof DatabaseService){
				String dataSource = ((DatabaseService) target).getDataSource();
				DynamicDataSourceHolder.putDataSource(dataSource);
				if(logger.isDebugEnabled()) {
					logger.debug("-------数据源：{}------",dataSource);
				}
			}
		} catch (Exception e) {
			logger.error("AOP注册拦截失败",e);
		}
	}
	
	/**
	 *清除动态数据源
	 **/
	public void after(JoinPoint point) {
		Object target = point.getTarget();
		try {
			if(target instanceof DatabaseService){
				DynamicDataSourceHolder.clear();
			}
		} catch (Exception e) {
			logger.error("AOP注册拦截失败",e);
		}
	}
}
