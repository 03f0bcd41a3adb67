/*
 * Starts a long-running Spring service. It reads a comma-separated list of XML config names from
 * the first argument, or uses four defaults, and stops if any name lacks an xml suffix. It then
 * initializes the context, fetches the placeholder configurer bean, prints a banner and sleeps in
 * a loop so the process runs until killed.
 */
package cn.melvoza.util;

public class Main {
    public static void main(String[] args) throws Exception {
        if (args == null || args.length == 0) {
            args = new String[] { "applicationContext.xml,"
                    + "applicationContext_service.xml,"
                    + "applicationContext_dubbo.xml,"
                    + "applicationContext_dubboservice.xml" };
        }
        String[] xmls = args[0].split(",");
        // split never yields null, but an argument made only of commas yields an empty array and
        // lands in the else branch.
        if (xmls != null && xmls.length >= 1) {
            for (int i = 0; i < xmls.length; i++) {
                System.out.println("准备加载配置文件："+xmls[i]);
                if (!xmls[i].toLowerCase().endsWith("xml")) {
                    System.out.println(xmls[i]
                            + " is not a spring xml config file.");
                    return;
                }
            }
            // 初始化
            SpringContextUtils.initial(xmls);
            SpringContextUtils.getBean(
                    "propertyPlaceholderConfigurer");
			System.out.println("***************************************************");
			System.out.println("Sample Corp Soa PlatForm has prepared for service.");
			System.out.println("Press Ctrl+C to stop.");
			System.out.println("***************************************************");
            while(true) { // keep running
				Thread.sleep(1000);
			}
        } else {
            System.out.println("Please input Spring config xml files.");
            return;
        }
    }
}
