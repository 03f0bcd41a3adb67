package cn.melvoza.util;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Spring上下文助手：加载配置文件，按名称获取bean
 */
public class SpringContextUtils {
	private static ClassPathXmlApplicationContext context;

	/**
	 * The context is kept before it is refreshed, so beans built during start can already look
	 * others up by name.
	 */
	public static synchronized void initial(String[] xmls) {
		context = new ClassPathXmlApplicationContext(xmls, false);
		context.refresh();
		context.registerShutdownHook();
	}

	public static Object getBean(String name) {
		return context.getBean(name);
	}

	public static <T> T getBean(String name, Class<T> clazz) {
		return context.getBean(name, clazz);
	}
}
