/*
 * Keeps one process-wide set of Ehcache caches, addressed by integer index and built once from the
 * default CacheManager's configuration. Reads, writes and removals choose a cache by index, using
 * 0 when none is given. The sid/key overloads join their two parts as "sid_key". The cached flag
 * acts as a global switch: when it is false, reads return null and set and removeCache do nothing,
 * but remove, getKeys and the statistics methods still reach the caches.
 */
package cn.melvoza.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.Statistics;

/**
 * 基于Ehcache的缓存中心，采用单例设计模式<br>
 * 可以设置多个cache，用index识别，cache之间完全独立<br>
 * 缓存数据时需要给出一个唯一的key识别<br>
 * 每次读数据返回object<br>
 * 
 */
public class CacheCenter {
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile CacheCenter cacheCenter;

	private CacheManager cm; // ehcache组件

	private Cache[] caches;

	private static Object lock = new Object();

	private boolean cached = true;// 是否使用缓存，默认是打开缓存的

	// 构造器中初始化
	private CacheCenter() {
		try {
			cm = CacheManager.create();
			String[] names = cm.getCacheNames();
			if (names == null || names.length == 0)
				throw new Exception("没有cache定义");

			caches = new Cache[names.length];

			// Each configured cache name must be an integer from 0 to count-1, and that integer is
			// used directly as the array slot. Names "0" and "1" fill both slots, while a name "5"
			// among two caches throws and is caught below.
			for (int i = 0; i < names.length; ++i) {
				int n = Integer.parseInt(names[i]);
				caches[n] = cm.getCache(names[i]);
			}
		} catch (Exception ex) {
			// Failures are only printed, so the instance is still created, with caches possibly
			// null or only partly filled.
			ex.printStackTrace();
		}
	}

	public static CacheCenter getInstance() {
		if (cacheCenter == null)
			synchronized (lock) {
				if (cacheCenter == null)
					cacheCenter = new CacheCenter();
			}
		return cacheCenter;
	}

	/**
	 * 基本的get访问
	 * 
	 * @param key
	 *            数据key
	 * @param index
	 *            缓存的index
	 * @param updatetime
	 *            是否更新创建时间(更新后，数据的时间戳会更新到缓存配置的time to live
	 *            time时间长度)
	 * @return
	 * @throws Exception
	 */
	public Object get(String key, int index, boolean updatetime)
			throws Exception {
		if (!cached)
			return null;

		try {
			// A bad index throws inside the try block, so like any other error it is printed and
			// turned into a null result instead of reaching the caller.
			if (index < 0 | index >= caches.length)
				throw new Exception("index" + index + "不存在");
			// 根据key获取缓存并返回
			Element e = caches[index].get(key);
			if (e == null) {
				return null;
			}
			// Resetting the create time restarts the entry's time-to-live from now.
			if (updatetime)
				e.setCreateTime(); // 更新创建时间
			return e.getValue();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * 缺省updatetime的get方法
	 * 
	 * @param key
	 * @param index
	 * @return
	 * @throws Exception
	 */
	public Object get(String key, int index) throws Exception {
		return get(key, index, false);
	}

	/**
	 * 基本的key是字符串的get访问
	 * 
	 * @param key
	 *            数据key
	 * @return
	 * @throws Exception
	 */
	public Object get(String key) throws Exception {
		return get(key, 0);
	}

	public Object get(String sid, String key) throws Exception {
		return get(sid + "_" + key);
	}

	/**
	 * 基本的set访问，默认是0
	 * 
	 * @param key
	 *            数据key
	 * @param obj
	 * @throws Exception
	 */
	public synchronized void set(String key, Object obj) throws Exception {
		set(key, obj, 0);
	}

	public synchronized void set(String sid, String key, Object obj)
			throws Exception {
		set(sid + "_" + key, obj);
	}

	/**
	 * 基本的set访问
	 * 
	 * @param key
	 *            数据key
	 * @param obj
	 * @param index
	 *            缓存的index
	 * @throws Exception
	 */
	public synchronized void set(String key, Object obj, int index)
			throws Exception {
		if (!cached)
			return;

		if (index < 0 | index >= caches.length)
			throw new Exception("index" + index + "不存在");
		// 根据key写缓存
		caches[index].put(new Element(key, (Serializable) obj));
	}

	/**
	 * 根据key删除缓存
	 * 
	 * @param key
	 * @param index
	 * @throws Exception
	 */
	public void remove(String key, int index) throws Exception {
		// There is no index check or cached check here, so an out-of-range index throws
		// ArrayIndexOutOfBoundsException to the caller.
		caches[index].remove(key);

	}

	/**
	 * 指定key为字符串的remove，默认是0
	 * 
	 * @param key
	 * @throws Exception
	 */
	public void remove(String key) throws Exception {
		remove(key,0);
	}
	
	public void remove(String sid, String key) throws Exception {
		remove(sid + "_" + key);
	}

	/**
	 * 删除指定cache的所有项
	 * 
	 * @param index
	 *            缓存的index
	 */
	public void removeCache(int index) {
		if(!cached) return;
		// An out-of-range index is ignored silently here, unlike in set.
		if (index < 0 | index >= caches.length)
			return;
		caches[index].removeAll();
	}

	/**
	 * 获得某个cache的所有key，以便遍历
	 * 
	 * @param index
	 * @return
	 */
	public List getKeys(int index) {
		// Returns only keys whose entries have not expired.
		return caches[index].getKeysWithExpiryCheck();
	}

	// 系统关闭时调用
	public void shutdown() {
		try {
			cm.shutdown();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 获取cache的统计数据
	 * 
	 * @return List中的map，每个map中有各个统计项
	 */
	public List<Map<String, String>> getStatistic() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Builds one map per cache in index order, with every counter converted to a string.
		for (int i = 0; i < caches.length; ++i) {
			Statistics s = caches[i].getStatistics();
			Map<String, String> map = new HashMap<String, String>();
			map.put("cacheName", s.getAssociatedCacheName());
			map.put("cacheHits", s.getCacheHits() + "");
			map.put("cacheMisses", s.getCacheMisses() + "");
			map.put("inMemoryHits", s.getInMemoryHits() + "");
			map.put("objectCount", s.getObjectCount() + "");
			map.put("onDiskHits", s.getOnDiskHits() + "");
			map.put("statisticsAccuracy", s.getStatisticsAccuracy() + "");
			list.add(map);
		}

		return list;
	}

	/**
	 * 清除纪录
	 */
	public void clearStatistic() {
		for (int i = 0; i < caches.length; ++i) {
			caches[i].getStatistics().clearStatistics();
		}
	}

	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
		System.out.println("cached is set to " + cached);
	}

}
