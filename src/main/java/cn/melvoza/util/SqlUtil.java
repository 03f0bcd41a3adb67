package cn.melvoza.util;

import java.util.Map;

/**
 * SQL辅助：结果字段取值，Oracle分页与计数语句
 */
public class SqlUtil {

	public static String getString(Map map, String key) {
		Object value = map.get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * With notNull set, a missing value comes back as "".
	 */
	public static String getString(Map map, String key, boolean notNull) {
		String value = getString(map, key);
		return value == null && notNull ? "" : value;
	}

	public static int getInt(Map map, String key) {
		Object value = map.get(key);
		if (value == null || value.toString().trim().length() == 0) {
			return 0;
		}
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
	}

	/**
	 * Oracle rownum paging: page starts at 1, e.g. page 2 of size 10 gives rows 11 to 20.
	 */
	public static String getLimitRecord(String sql, int page, int pagesize) {
		return "select * from (select row_.*, rownum rownum_ from (" + sql + ") row_ where rownum <= "
				+ page * pagesize + ") where rownum_ > " + (page - 1) * pagesize;
	}

	public static String getCountSql(String sql) {
		return "select count(*) from (" + sql + ")";
	}
}
