/*
 * Holds one SQL statement with its positional arguments as a serializable unit; a list of these
 * goes to batchUpdate, and args may be null when the statement takes no parameters.
 */
package cn.melvoza.soa.api.model;

import java.io.Serializable;

/**
 * 批量更新中的一条语句及其参数
 */
public class BatchUpdateObject implements Serializable {
	private static final long serialVersionUID = 5271390176380466147L;

	private String sql;
	private Object[] args;

	public BatchUpdateObject(String sql, Object[] args) {
		this.sql = sql;
		this.args = args;
	}

	public String getSql() {
		return sql;
	}

	public Object[] getArgs() {
		return args;
	}
}
