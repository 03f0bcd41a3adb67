/*
 * Collects a stored-procedure call string and its parameters: typed input values, output parameter
 * types, and a separate list of type, value and flag triples. Each add method boxes its arguments
 * and appends them, so every list keeps the order in which it was called.
 */
package cn.melvoza.soa.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 组装要调用的存储过程参数in，out
 */
public class ProcObject implements Serializable {

	private static final long serialVersionUID = 6709478864913632309L;
	public static Integer ORACLE_TYPE_CURSOR = new Integer(-10);

	private String sql; //存储过程请求语句
	private List<Object[]> inParams= new ArrayList<Object[]>(); //输入参数内容（Type_id，Value）
	private List<Integer> outParamTypes = new ArrayList<Integer>(); //输出参数类型

	public void addInParam(int inType , Object inValue) {
		inParams.add(new Object[]{new Integer(inType), inValue});
	}
	public void addOutParamType(int outType) {
		outParamTypes.add(new Integer(outType));
	}

	public void addParam(int type , Object value, int flag) {
		// The flag becomes the third element of the array, and this list is independent of
		// inParams and outParamTypes.
		params.add(new Object[]{new Integer(type), value,flag});
	}
	private List<Object[]> params = new ArrayList<Object[]>(); //参数内容（Type_id，Value，flag）

	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}
	public List<Object[]> getInParams() {
		return inParams;
	}
	public List<Integer> getOutParamTypes() {
		return outParamTypes;
	}
	public List<Object[]> getParams() {
		return params;
	}
}
