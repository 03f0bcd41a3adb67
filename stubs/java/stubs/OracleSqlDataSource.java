package stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * Stand-in part of the Oracle database (H2 in MODE=Oracle): H2 cannot type "sysdate - ?", so this
 * wrapper rewrites exactly that text to "SYSDATE - CAST(? AS INT)" before H2 prepares a statement.
 * It also hands on H2's errors as plain SQLExceptions (same message, state and code), since H2's own
 * exception classes cannot be read back by a Dubbo consumer when they travel as a cause.
 */
public class OracleSqlDataSource extends DelegatingDataSource {

	public OracleSqlDataSource(DataSource target) {
		super(target);
	}

	@Override
	public Connection getConnection() throws SQLException {
		return wrap(super.getConnection(), Connection.class);
	}

	@SuppressWarnings("unchecked")
	private static <T> T wrap(final Object target, Class<T> type) {
		return (T) Proxy.newProxyInstance(OracleSqlDataSource.class.getClassLoader(), new Class<?>[] { type },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().startsWith("prepare") && args != null && args[0] instanceof String) {
							args[0] = ((String) args[0]).replace("sysdate - ?", "SYSDATE - CAST(? AS INT)");
						}
						try {
							Object result = method.invoke(target, args);
							Class<?> returned = method.getReturnType();
							return result instanceof Statement && Statement.class.isAssignableFrom(returned)
									? wrap(result, returned) : result;
						} catch (InvocationTargetException e) {
							Throwable cause = e.getTargetException();
							if (cause instanceof SQLException) {
								SQLException sql = (SQLException) cause;
								throw new SQLException(sql.getMessage(), sql.getSQLState(), sql.getErrorCode());
							}
							throw cause;
						}
					}
				});
	}
}
