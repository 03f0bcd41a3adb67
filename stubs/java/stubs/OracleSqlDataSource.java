package stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * Stand-in part of the Oracle database (H2 in MODE=Oracle): H2 cannot type "sysdate - ?", so this
 * wrapper rewrites exactly that text to "SYSDATE - CAST(? AS INT)" before H2 prepares a statement.
 */
public class OracleSqlDataSource extends DelegatingDataSource {

	public OracleSqlDataSource(DataSource target) {
		super(target);
	}

	@Override
	public Connection getConnection() throws SQLException {
		final Connection con = super.getConnection();
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().startsWith("prepare") && args != null && args[0] instanceof String) {
							args[0] = ((String) args[0]).replace("sysdate - ?", "SYSDATE - CAST(? AS INT)");
						}
						try {
							return method.invoke(con, args);
						} catch (InvocationTargetException e) {
							throw e.getTargetException();
						}
					}
				});
	}
}
