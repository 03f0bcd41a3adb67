/*
 * Loads application.properties once through the context class loader into a shared default
 * Properties, merging in each file named in its propertiesfiles entry. Other files are loaded by
 * name on their first lookup and kept in a map. reload rereads the default file and every file
 * already in that map. The URL helpers join the default values sys_protocol, sys_ipaddr or
 * sys_workaddr with a looked-up value.
 */
package cn.melvoza.util;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigHelper {
	private static final Logger logger = LoggerFactory.getLogger(ConfigHelper.class);
	private static ConfigHelper config;

	private Properties p;
	
	/**
	 * Loaded extra files keyed by file name, filled by getConfig(key, filename) and refreshed by
	 * reload.
	 */
	private Map<Object,Object> configs = new Hashtable<Object,Object>();
	
	private static String defaultFileName="application.properties";
	
	private ConfigHelper() {
		try {
			p=loadProperties(defaultFileName);
			logger.info("成功加载默认配置文件{}:{}",defaultFileName, p.toString());
		} catch (Exception ex) {
			// A failure is only logged, and p stays null.
			logger.error("加载默认配置文件失败", ex);
		}
	}

	public void reload() throws Exception {
		String fileName=null;
		p=loadProperties(defaultFileName);
		logger.info("成功加载配置文件{}:{}",defaultFileName,p.toString());
		Iterator it = configs.keySet().iterator();
		while (it.hasNext()) {
			fileName=(String) it.next();
			Properties p1 = loadProperties(fileName);
			logger.info("成功加载配置文件{}:{}",fileName,p1.toString());
			configs.put(fileName, p1);
		}
	}
	
	private Properties loadProperties(String fileName) throws Exception {
		InputStream in = null;
		try{
			in = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream(fileName);
			Properties p=new Properties();
			p.load(in);
			
			// Only the default file gets this merge. The semicolon-separated names are loaded in
			// order into one Properties that is copied over p, so later files win:
			// "a.properties;b.properties" lets b override a, and both override
			// application.properties. Blank entries are skipped.
			if("application.properties".equals(fileName)){
				String fileNames=p.getProperty("propertiesfiles");
				if(!StringUtils.isEmpty(fileNames)){
					String[] files=fileNames.split(";");
					Properties p1=new Properties();
					String key=null;
					for (int i = 0; i < files.length; i++) {
						if(files[i].trim().length()<1){continue;}
						logger.info("load propertiesfiles:{}",files[i]);
						// The previous stream is closed before the variable is reassigned, and the
						// finally block closes the last one.
						in.close();
						in = Thread.currentThread().getContextClassLoader().getResourceAsStream(files[i]);
						p1.load(in);
						Iterator<Object> it=p1.keySet().iterator();
						while (it.hasNext()) {
							key = it.next().toString();
							p.put(key, p1.getProperty(key));
						}
					}
				}
			}
			return p;
		}finally{
			if(in!=null){
				in.close();
			}
		}
	}

	public static synchronized ConfigHelper getInstance() {
		if (config == null)
			config = new ConfigHelper();
		return config;
	}

	/**
	 * 获取配置信息
	 * @param key
	 * @return 如果没有对应的key，则返回null
	 */
	public String getConfig(String key) {
		return p.getProperty(key);
	}

	
	public String getConfig(String key, String filename) {
		try {
			Properties p1 = (Properties) configs.get(filename);
			// A file not seen before is loaded and cached. A load failure is logged and returns
			// null.
			if (p1 == null) {
				p1 = loadProperties(filename);
				configs.put(filename, p1);
			}
			return p1.getProperty(key);
		} catch (Exception ex) {
			logger.warn("", ex);
			return null;
		}
	}
	
	
	/**
	 * 获取路径
	 * @param key
	 * @return
	 */
	public String getSysRequestConfig(String key){
		return getConfig("sys_protocol")+ getConfig("sys_ipaddr") + getConfig(key);
	}
	
	
	public String getSysRequestConfig(String key, String filename) {
		return getConfig("sys_protocol") + getConfig("sys_ipaddr") + getConfig(key, filename);
	}

	/**
	 * 获取路径
	 * @param key
	 * @return
	 */
	public String getSysWorkUrlconfig(String key){
		return getConfig("sys_workaddr") + getConfig(key);
	}
	
	
	public String getSysWorkUrlconfig(String key, String filename) {
		return getConfig("sys_workaddr") + getConfig(key, filename);
	}
	
	/**
	 * 改进的支持文件的配置文件读取程序
	 * @param key
	 * @param filename
	 * @return
	 */
	public String getConfigNew(String key, String filename) {
		return getConfig(key, filename);
	}

	/**
	 * 根据文件名取得配置信息
	 * @param filename
	 * @return
	 */
	public Properties getProperties(String filename) {
		// A null name returns the default properties. Any other name returns only a file already
		// loaded, and null otherwise.
		if (filename == null)
			return p;
		return (Properties) configs.get(filename);
	}

	private String getGbk(String msg) {
		if (msg == null)
			return null;
		try {
			// Reinterprets the string's ISO-8859-1 bytes as GBK, and returns the input unchanged
			// if decoding fails.
			return new String(msg.getBytes("ISO8859_1"), "GBK");
		} catch (Exception ex) {
			logger.warn("", ex);
		}
		return msg;
	}
}
