/*
 * Request/response holder for a call named by a function number: callers fill reqMap with inputs,
 * and the response side sets result, error fields, a header map (respMap) and a list of row maps.
 * Typed getters read either the header map or one row, returning null or 0 when the map is absent
 * or empty or the key is missing. They cast the stored value directly, so a key holding another
 * type throws ClassCastException.
 */
package cn.melvoza.soa.api.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 前端代理查询参数 传入request  对应为ReqMap  附带输出 RespMap
 */
public class TransAgent
{
	private Map<Object,Object> reqMap = new HashMap<Object,Object>();    //需要交易输入的参数对应表

	private Map<?,?>      respMap;             // 输出的头信息结果

	private String functionno;        //功能号
	private boolean isTrans;

	private Exception e;              //返回的时候附带的错误信息

	private int result = 0;           //返回的结果值,0为成功,其余为错误
	private String errorCode;               // 错误代号
	private String errorMsg;                // 错误号对应的提示语
	private int recordSum = 0;        //可获得的总记录数
	private int returnSum = 0;        //本次返回的记录数

	private List<?> rows;                // 返回的数据记录
	public TransAgent(String functionno) {
		this(functionno, true);
	}

	public TransAgent(String functionno, boolean isTrans) {
		this.functionno = functionno;
		this.isTrans    = isTrans;
	}

	public void setParameter(String key, String value) {
		// The null check matters because setReqMap can replace the map with null, after which
		// parameters are dropped without error.
		if (this.reqMap != null) this.reqMap.put(key, value);
	}

	/**
	 * Numbered parameters go under an Integer key, and existno keeps a running text of the numbers
	 * set: setting 3 then 7 gives {3}{7}. Setting one number twice overwrites its value but
	 * appends it to existno twice.
	 */
	public void setParameter(int no, String value) {
		if (this.reqMap != null) {
			String existno = (String)this.reqMap.get("existno");
			if (existno == null) existno = "";
			existno += "{" + no + "}";
			reqMap.put(new Integer(no), value);
			reqMap.put("existno", existno);
		}
	}
	/**
	 * Only result 0 counts as success; errorCode and errorMsg are not consulted.
	 */
	public boolean isOk() {
		if(result == 0) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Descriptions are stored under the key plus _desc, e.g. name_desc; a missing description
	 * returns null, not the empty string returned when respMap is null.
	 */
	public String getHeaderTitle(String key) {
		if(respMap == null) {
			return "";
		}
		return (String)respMap.get(key+"_desc");
	}

	public String getDataHeaderTitle(String key) {
		if(rows == null || rows.size() < 1) {
			return "";
		}
		// Row column descriptions are read from the first row only.
		Map<?,?> m = (Map<?, ?>) rows.get(0);
		return (String)m.get(key+"_desc");
	}

	public String getString(String key) {
		if(respMap == null || respMap.size() == 0) {
			return null;
		}
		return (String)respMap.get(key);
	}

	/**
	 * A stored 0, a missing key and an empty or null map all return 0 and cannot be told apart.
	 */
	public double getDouble(String key) {
		if(respMap == null || respMap.size() == 0) {
			return 0;
		}
		Double db = (Double)respMap.get(key);
		if(db != null) {
			return db.doubleValue();
		}else {
			return 0;
		}
	}

	public int getInt(String key) {
		if(respMap == null || respMap.size() == 0) {
			return 0;
		}
		 Integer n = (Integer)respMap.get(key);
		 if(n != null) {
			return n.intValue();
		}else {
			return 0;
		}
	}

	public String getString(int row,String key) {
		Object obj = getObject(row,key);
		if(obj != null) {
			return (String) obj;
		}
		return null;
	}

	public double getDouble(int row,String key) {
		Object obj = getObject(row,key);
		if(obj != null) {
			return ((Double) obj).doubleValue();
		}
		return 0;
	}

	public int getInt(int row,String key) {
		Object obj = getObject(row,key);
		if(obj != null) {
			return ((Integer) obj).intValue();
		}
		return 0;
	}

	/**
	 * Bounds come from returnSum, not rows.size(): with returnSum 0 every row reads as absent, a
	 * returnSum larger than the list or a negative row makes rows.get throw, and rows must be set
	 * whenever returnSum is above zero.
	 */
	private Object getObject(int row, String key) {
		if(row >= returnSum) return null;
		Map<?,?> map = (Map<?, ?>) rows.get(row);
		if(map == null || map.size() == 0) {
			return null;
		}
		return map.get(key);
	}


	public String getFunctionno() {
		return functionno;
	}

	public Exception getE() {
		return e;
	}

	public int getResult() {
		return result;
	}

	public Map<Object, Object> getReqMap() {
		return reqMap;
	}

	public void setReqMap(Map<Object, Object> reqMap) {
		this.reqMap = reqMap;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setRespMap(Map<?, ?> respMap) {
		this.respMap = respMap;
	}
	public void setFunctionno(String functionno) {
		this.functionno = functionno;
	}

	public void setE(Exception e) {
		this.e = e;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setRecordSum(int recordSum) {
		this.recordSum = recordSum;
	}

	public void setReturnSum(int returnSum) {
		this.returnSum = returnSum;
	}

	public void setRows(List<?> rows) {
		this.rows = rows;
	}

	public int getRecordSum() {
		return recordSum;
	}

	public int getReturnSum() {
		return returnSum;
	}

	public Map<?, ?> getRespMap() {
		return respMap;
	}

	public List<?> getRows() {
		return rows;
	}

	public boolean isTrans() {
		return isTrans;
	}

	public void setTrans(boolean isTrans) {
		this.isTrans = isTrans;
	}

}
