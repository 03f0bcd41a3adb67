/*
 * Runs SQL and stored procedures through one JdbcTemplate and returns plain lists and maps. Before
 * each JDBC call it passes its configured dataSource name to DynamicDataSourceHolder. Reads go
 * through query, which pages the SQL and caps a page at MAXRECORDS; queryForMap, getRecordCount
 * and the no-page overload are built on query and queryForInt. Writes go through update, which
 * batchUpdate calls once per action. executeProc binds parameters in two layouts and returns only
 * output values. AsyncDatabaseInvoke hands a named method call to the task executor and returns a
 * token at once.
 */
package cn.melvoza.soa.api.database.impl;

import cn.melvoza.soa.api.database.DatabaseService;
import cn.melvoza.soa.api.model.BatchUpdateObject;
import cn.melvoza.soa.api.model.ProcObject;
import cn.melvoza.soa.base.DynamicDataSourceHolder;
import cn.melvoza.util.BaseException;
import cn.melvoza.util.ExceptionHelper;
import cn.melvoza.util.RandomGUID;
import cn.melvoza.util.SqlUtil;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * By Spring's rules, every method runs read-only and with propagation NEVER, so it throws if
 * called inside an active transaction. update, batchUpdate and executeProc override this to
 * read-write with default REQUIRED propagation and roll back on any Exception.
 */
@Component
@Transactional(readOnly = true, propagation = Propagation.NEVER)
public class DatabaseServiceImpl implements DatabaseService {
	private Logger logger = LoggerFactory.getLogger(DatabaseServiceImpl.class);
	
	/**
	 * 最大查询的记录数
	 */
	private static final int MAXRECORDS = 5000;
	/**
	 * The single template for all statements; which database it reaches depends on the name
	 * registered through DynamicDataSourceHolder.
	 */
	private JdbcTemplate jdbcSale;
	private String dataSource;
	/**
	 * Must be set before AsyncDatabaseInvoke is used, since that method submits its work here.
	 */
	protected ThreadPoolTaskExecutor taskExecutor;

	public ThreadPoolTaskExecutor getTaskExecutor() {
		return taskExecutor;
	}

	public void setTaskExecutor(ThreadPoolTaskExecutor taskExecutor) {
		this.taskExecutor = taskExecutor;
	}

	public void setJdbcSale(JdbcTemplate jdbcSale) {
		this.jdbcSale = jdbcSale;
	}

	public JdbcTemplate getJdbcSale() {
		return jdbcSale;
	}

	@Override
	@Transactional(readOnly = false, rollbackFor = Exception.class)
	public int update(String sql, Object[] args) throws BaseException {
		// The name is registered before the JDBC call, so the call is routed to this bean's
		// configured environment.
		DynamicDataSourceHolder.putDataSource(dataSource);
		int n = 0;
		String logmsg = "";
		try {
			// The message grows in both outcomes and is logged once at info, whether the update
			// succeeds or fails.
			logmsg += "准备执行数据库更新操作,sql={" + sql + "},参数={" + this.getArgsString(args) + "}";
			long l = System.currentTimeMillis();
			n = jdbcSale.update(sql, args);
			l = System.currentTimeMillis() - l;
			logmsg += ",执行时间{" + l + "},更新记录数{" + n + "}";
		} catch (DataAccessException de) {
			// DuplicateKeyException is Spring's subclass for unique-key violations, and it is
			// logged without a stack trace.
			if (de instanceof DuplicateKeyException) {
				// 主键重复情况下，设置影响记录数为-1
				n = -1;
				logger.warn("更新数据异常:主键冲突");
			} else {
				logger.warn("更新数据异常", de);
			}
			logger.warn("更新数据异常,sql={},参数={}", sql, this.getArgsString(args));
			logger.info(logmsg);
			// A duplicate key returns -1; every other data access error is rethrown, so the
			// surrounding transaction rolls back.
			if (n == -1) {
				return n;
			}
			throw ExceptionHelper.createBaseException("200006", "更新数据异常", de);
		}
		logger.info(logmsg);
		return n;
	}

	@Override
	public List<Map<String, Object>> query(String sql, Object[] args, int pagesize, int page) throws BaseException {
		logger.info("执行查询语句{},pagesize={},page={}", sql, pagesize, page);
		List<Map<String, Object>> list;
		// The check runs before the SQL is rewritten: a pagesize of exactly 5000 passes, and zero
		// or negative sizes are not rejected here.
		if (pagesize > MAXRECORDS) {
			throw ExceptionHelper.createBaseException("600002", "每次查询最大返回记录数不能超过" + MAXRECORDS + "条");
		}
		// The paged statement from SqlUtil is what actually runs, but failures log the caller's
		// unpaged sql.
		String sql1 = SqlUtil.getLimitRecord(sql, page, pagesize);
		DynamicDataSourceHolder.putDataSource(dataSource);
		try {
			list = jdbcSale.queryForList(sql1, args);
		} catch (DataAccessException de) {
			logger.warn("查询数据异常,sql={},参数={}", sql, getArgsString(args));
			logger.warn("查询数据异常", de);
			throw ExceptionHelper.createBaseException("200006", "查询数据异常", de);
		}
		return list;
	}

	@Override
	public List<Map<String, Object>> query(String sql, Object[] args) throws BaseException {
		// Returns page 1 with 5000 rows per page, so rows past the first 5000 are never returned.
		return this.query(sql, args, MAXRECORDS, 1);
	}

	@Override
	public Map<String, Object> queryForMap(String sql, Object[] args)
			throws BaseException {
		// With 3 matching rows the first is returned, and with none the result is null; which row
		// comes first depends on the SQL's ordering.
		List<Map<String, Object>> list = this.query(sql, args);
		if (list == null || list.size() == 0) {
			return null;
		} else {
			return list.get(0);
		}
	}

	@Override
	public int queryForInt(String sql, Object[] args) {
		DynamicDataSourceHolder.putDataSource(dataSource);
		try {
			// Any exception, not only a database one, is printed and turned into 0, so a 0 result
			// can also mean failure.
			return jdbcSale.queryForInt(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public int getRecordCount(String sql, Object[] args) {
		// The count statement is built by SqlUtil and run through queryForInt, so a failed count
		// also yields 0.
		sql = SqlUtil.getCountSql(sql);
		return queryForInt(sql, args);
	}

	private String getArgsString(Object[] args) {
		// With args {1, "a"} this yields "args=[1,a]"; with null or empty args it yields
		// "args=[]", because the trailing comma is stripped only when one was added.
		StringBuffer sb = new StringBuffer("args=[");
		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				sb.append(args[i] + ",");
			}
		}
		String s = sb.toString();
		if (s.endsWith(",")) {
			s = s.substring(0, s.length() - 1);
		}
		return s + "]";
	}

	@Override
	@Transactional(readOnly = false, rollbackFor = Exception.class)
	public int[] batchUpdate(List<BatchUpdateObject> actions)
			throws BaseException {
		// A null list returns null, and an empty list returns an empty array.
		DynamicDataSourceHolder.putDataSource(dataSource);
		if (actions == null) {
			return null;
		} else {
			int[] r = new int[actions.size()];
			BatchUpdateObject bu = null;
			for (int i = 0; i < actions.size(); i++) {
				bu = actions.get(i);
				// A duplicate key puts -1 in that slot and the loop continues, while any other
				// error throws a BaseException. Since batchUpdate rolls back on Exception, rows
				// written by earlier actions are undone too.
				r[i] = update(bu.getSql(), bu.getArgs());
			}
			return r;
		}
	}

	@Override
	@Transactional(readOnly = false, rollbackFor = Exception.class)
	public List<Object> executeProc(final ProcObject procObject)
			throws BaseException {
		// When params is non-empty its layout wins; otherwise the inParams and outParamTypes lists
		// are used.
		final String sql = procObject.getSql();
		final List<Object[]> ptList = procObject.getInParams();
		final List<Integer> otList = procObject.getOutParamTypes();
		final List<Object[]> params = procObject.getParams();
		// 返回值
		List<Object> result = null;
		DynamicDataSourceHolder.putDataSource(dataSource);

		try {
			// JdbcTemplate turns SQLExceptions raised in the callback into DataAccessException,
			// which the catch below wraps.
			result = jdbcSale.execute(sql, new CallableStatementCallback<List<Object>>() {

							@Override
							public List<Object> doInCallableStatement(CallableStatement cstmt)
									throws SQLException, DataAccessException {
								// 存储游标结果集，用于finally中关闭打开的游标对象
								List<ResultSet> rsList = new ArrayList<ResultSet>();

								try {
									if (params != null && params.size() > 0) {
									    // 新方法，使用params值
	                                    for (int i = 0; i < params.size(); i++) {
                                            Object[] para = params.get(i);
                                            // Each entry is {SQL type, value, direction};
                                            // direction 0 binds an input and 1 registers an output
                                            // at the entry's 1-based position, while any other
                                            // direction leaves that position unbound.
                                            if ((Integer) para[2] == 0) {   // 输入类型
                                                cstmt.setObject(i + 1, para[1],
                                                        (Integer) para[0]);
                                            } else if ((Integer) para[2] == 1) {   // 输出类型
                                                cstmt.registerOutParameter(i + 1,
                                                        (Integer) para[0]);
                                            }
                                        }
									} else {
                                        // 老存储过程，兼容
    									// 绑定输入参数
    									for (int i = 0; i < ptList.size(); i++) {
    										Object[] para = ptList.get(i);
    										cstmt.setObject(i + 1, para[1],
    												(Integer) para[0]);
    									}
    
    									// 注册输出类型
    									for (int i = 0; i < otList.size(); i++) {
    										// Outputs follow the inputs: with 2 inputs and 2
    										// outputs, the inputs sit at positions 1 and 2 and the
    										// outputs at 3 and 4.
    										cstmt.registerOutParameter(ptList.size()
    												+ i + 1, otList.get(i));
    									}
    								}

									// 执行存储过程，并记录执行时长
									long l = System.currentTimeMillis();
									cstmt.execute();
									l = System.currentTimeMillis() - l;
									// Calls taking over 1000 ms are logged as warnings together
									// with the procedure SQL.
									if (l > 1000) {
										logger.warn("执行存储过程发生性能问题，过程名称{},执行时间{}", sql, l);
									}

									// 获取输出参数值
									List<Object> list = new ArrayList<Object>();
									if (params != null && params.size() > 0) {
                                        // 新方法
                                        for (int i = 0; i < params.size(); i++) {
                                            Object[] para = params.get(i);
                                            if ((Integer) para[2] == 1) {   // 输出类型
                                                // A cursor output is read fully into a list of row
                                                // maps keyed by column name, and the whole list
                                                // becomes one element of the result. Duplicate
                                                // column names keep the last value.
                                                if (para[0].equals(ProcObject.ORACLE_TYPE_CURSOR)) {   // ORACLE游标类型
                                                    
                                                    ResultSet rs = (ResultSet) cstmt.getObject(i + 1);
                                                    rsList.add(rs);
                                                    List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                                                    // 获取字段信息
                                                    ResultSetMetaData md = rs.getMetaData();
                                                    int columnCount = md.getColumnCount();
                                                    while (rs.next()) {
                                                        Map<String, Object> rowData = new HashMap<String, Object>();
                                                        for (int j = 1; j <= columnCount; j++) {
                                                            rowData.put(
                                                                    md.getColumnName(j),
                                                                    rs.getObject(j));
                                                        }
                                                        rows.add(rowData);
                                                    }
                                                    list.add(rows);
                                                } else {
                                                    // A non-cursor output is added as whatever object
                                                    // the driver returns.
                                                    list.add(cstmt.getObject(i + 1));
                                                }
                                            }
                                        }
                                    } else {
                                        // 老存储过程
                                        for (int i = 0; i < otList.size(); i++) {
                                            if (otList.get(i).equals(ProcObject.ORACLE_TYPE_CURSOR)) {   // 游标类型
                                                // Same position rule as when registering: a cursor
                                                // output is read at the number of inputs plus its
                                                // index plus one.
                                                ResultSet rs = (ResultSet) cstmt.getObject(ptList.size() + i + 1);
                                                rsList.add(rs);
                                                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                                                // 获取字段信息
                                                ResultSetMetaData md = rs.getMetaData();
                                                int columnCount = md.getColumnCount();
                                                while (rs.next()) {
                                                    Map<String, Object> rowData = new HashMap<String, Object>();
                                                    for (int j = 1; j <= columnCount; j++) {
                                                        rowData.put(
                                                                md.getColumnName(j),
                                                                rs.getObject(j));
                                                    }
                                                    rows.add(rowData);
                                                }
                                                list.add(rows);
                                            } else {
                                                list.add(cstmt.getObject(ptList.size() + i + 1));
                                            }
                                        }
                                    }

									return list;
								} finally {
									// Runs even when reading fails, closing the statement and
									// every cursor collected so far.
									if (cstmt != null) {
										cstmt.close();
									}
									// 关闭打开的游标对象
									for (ResultSet rs : rsList) {
										if (rs != null) {
											rs.close();
										}
									}
								}
							}

						});
			return result;
		} catch (DataAccessException de) {
			logger.warn("存储过程执行异常,sql={},参数={}", procObject.getSql(), procObject.getInParams());
			// Cursor rows have already been copied into memory, so the closed result sets are
			// never handed out.
			throw new BaseException("600001", "存储过程执行异常", de);
		}
	}

	@Override
	public String getDataSource() {
		// Returns the same name that each method registers with DynamicDataSourceHolder.
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public String AsyncDatabaseInvoke(String methodName,
			Object... objects) throws BaseException {
		try {
			Class[] paraType = null; // 方法参数类型
			Object[] paras = null;   // 方法参数值
			if (objects == null) {
				paraType = new Class[0];
				paras = new Object[0];
			} else {
				paraType = new Class[objects.length];
				paras = new Object[objects.length];
			}

			// A null element leaves its type slot null; with a null objects array the loop does
			// not run. AsyncRunnableHelper matches the method by its arguments, not these exact types.
			for (int i = 0; i < paras.length; i++) {
				if (objects[i] != null) {
					paraType[i] = objects[i].getClass();
					paras[i] = objects[i];
				}
			}
			
			// The caller keeps this token to fetch the outcome later, because AsyncRunnableHelper
			// stores the result or failure message under it in AsyncHandleHelper.
			String token = new RandomGUID().valueAfterMD5;
			AsyncRunnableHelper asyncRunnable = new AsyncRunnableHelper(token, methodName, paraType, paras, this);
			// Returns before the work runs. The database method called on the executor thread
			// registers the data source name itself, and a submission failure becomes error
			// 700001.
			taskExecutor.execute(asyncRunnable);
			return token;
		} catch (Exception e) {
			logger.warn("执行异步调用异常,方法名={},参数={}", methodName, objects);
			throw new BaseException("700001", "执行异步调用异常", e);
		}
	}

}
