package cn.melvoza.soa.api.database;

import cn.melvoza.soa.api.model.BatchUpdateObject;
import cn.melvoza.soa.api.model.ProcObject;
import cn.melvoza.util.BaseException;

import java.util.List;
import java.util.Map;

/**
 * Implementations cap page size at 5000 and the unpaged query returns the first 5000 rows only.
 * queryForMap gives the first row or null when nothing matches. queryForInt and getRecordCount
 * declare no checked exception; the implementation returns 0 on any failure. batchUpdate runs all
 * statements in one transaction and returns per-statement counts. AsyncDatabaseInvoke returns a
 * token at once; the result or failure message is later stored under that token.
 */
public interface DatabaseService {
	/**
	 * 执行更新、插入、删除操作
	 * 
	 * <pre>
	 * 如果是插入或更新操作，一般返回影响的记录数。
	 * </pre>
	 * 
	 * @param sql String 需要执行的更新操作语句
	 * @param args Object[] 参数列表
	 * @return int 返回影响的数据记录数
	 * @throws BaseException
	 */
	public int update(String sql, Object[] args) throws BaseException;

	/**
	 * 执行查询操作
	 * 
	 * <pre>
	 * 返回查询的数据记录，以List形式返回，
	 * 其中List的每个元素为Map，
	 * 即每条记录，包含key,value,其中key为字段名，value为相应的数据
	 * </pre>
	 * 
	 * @param sql String 需要执行的查询操作语句
	 * @param args Object[] 参数列表
	 * @param pagesize int 每页记录数(不超过5000)
	 * @param page int 页码
	 * @return List<Map<String, Object>>
	 * @throws BaseException
	 */
	public List<Map<String, Object>> query(String sql, Object[] args, int pagesize, int page) throws BaseException;

	/**
	 * 执行查询操作,只返回符合条件的前5000行数据
	 * 
	 * <pre>
	 * 返回查询的数据记录，以List形式返回，
	 * 其中List的每个元素为Map，
	 * 即每条记录，包含key,value,其中key为字段名，value为相应的数据
	 * </pre>
	 * 
	 * @param sql String 需要执行的查询操作语句
	 * @param args Object[] 参数列表
	 * @return List<Map<String, Object>>
	 * @throws BaseException
	 */
	public List<Map<String, Object>> query(String sql, Object[] args) throws BaseException;

	/**
	 * 执行单数据查询操作
	 * 
	 * @param sql String 需要执行的查询操作语句
	 * @param args Object[] 参数列表
	 * @return Map<String, Object>
	 * @throws BaseException
	 */
	public Map<String, Object> queryForMap(String sql, Object[] args) throws BaseException;

	/**
	 * 执行单数据查询操作,返回首行第一列的整数值
	 * 
	 * @param sql String 需要执行的查询操作语句 
	 * @param args Object[] 参数列表
	 * @return int
	 */
	public int queryForInt(String sql, Object[] args);
	
	/**
	 * 得到数据表记录数
	 * 
	 * @param sql String 需要统计记录数的查询语句 
	 * @param args Object[] 参数列表
	 * @return int
	 */
	public int getRecordCount(String sql, Object[] args);
	
	/**
	 * 执行批量更新、插入、删除操作
	 * <p>
	 * 主要用带事物操作执行多条SQL语句的情况
	 * <p>
	 * 
	 * @param actions List&lt;BatchUpdateObject&gt;
	 * @return int[]
	 * @throws BaseException
	 */
	public int[] batchUpdate(List<BatchUpdateObject> actions) throws BaseException;

	/**
	 * 执行存储过程
	 * <p>
	 * 主要用带事物操作执行的存储过程
	 * <p>
	 * 
	 * @param procObject
	 *            ProcObject
	 * @throws BaseException
	 */
	public List<Object> executeProc(ProcObject procObject) throws BaseException;
	/**
	 * 获取数据库执行所在的环境名称
	 * 
	 * @return 环境名称
	 */
	public String getDataSource();
	
	/**
	 * 执行数据库的异步操作
	 * @param methodName	数据库方法名称
	 * @param objects		数据库参数
	 * @return	token（标识符）
	 * @throws BaseException
	 */
	public String AsyncDatabaseInvoke(String methodName, Object... objects) throws BaseException;
}
