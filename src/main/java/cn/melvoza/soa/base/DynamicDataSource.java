/*
 * Routes each connection request by the value DynamicDataSourceHolder.getDataSource returns at
 * that moment.
 */
package cn.melvoza.soa.base;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 动态数据源
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

	@Override
	protected Object determineCurrentLookupKey() {
		return DynamicDataSourceHolder.getDataSource();
	}
	
}
