package cn.melvoza;

import cn.melvoza.util.SpringContextUtils;

import org.junit.BeforeClass;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Starts the program's own four XML files once per test JVM, as Main does, over an in-memory
 * database and a Dubbo port of its own.
 */
public abstract class PlatformTestBase {
	protected static final int DUBBO_PORT = 20890;
	private static boolean started;

	@BeforeClass
	public static synchronized void startPlatform() {
		if (started) {
			return;
		}
		System.setProperty("jdbc.url", "jdbc:h2:mem:soatest;MODE=Oracle;DB_CLOSE_DELAY=-1");
		System.setProperty("dubbo.port", String.valueOf(DUBBO_PORT));
		SpringContextUtils.initial(new String[] { "applicationContext.xml", "applicationContext_service.xml",
				"applicationContext_dubbo.xml", "applicationContext_dubboservice.xml" });
		SpringContextUtils.getBean("propertyPlaceholderConfigurer");
		started = true;
	}

	protected static <T> T bean(String name, Class<T> type) {
		return SpringContextUtils.getBean(name, type);
	}

	protected static JdbcTemplate jdbc() {
		return bean("jdbcSale", JdbcTemplate.class);
	}
}
