/*
 * Keeps a data source name per thread; getDataSource returns null on a thread that never called
 * putDataSource, and clear removes the entry so a reused pooled thread does not keep an earlier
 * name.
 */
package cn.melvoza.soa.base;

/**
 * 当前线程使用的数据源名称
 */
public class DynamicDataSourceHolder {
	private static final ThreadLocal<String> holder = new ThreadLocal<String>();

	public static void putDataSource(String name) {
		holder.set(name);
	}

	public static String getDataSource() {
		return holder.get();
	}

	public static void clear() {
		holder.remove();
	}
}
