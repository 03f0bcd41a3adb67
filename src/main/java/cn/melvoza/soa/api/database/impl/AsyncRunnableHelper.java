package cn.melvoza.soa.api.database.impl;

import cn.melvoza.soa.api.database.DatabaseService;
import cn.melvoza.util.AsyncHandleHelper;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.MethodInvoker;

/**
 * AsyncRunnableHelper用于异步调用数据库服务的本地方法. 线程处理的辅助类
 */
public class AsyncRunnableHelper implements Runnable {
	private Logger logger = LoggerFactory.getLogger(AsyncRunnableHelper.class);
	String token = "";
	String methodName = "";
	Class[] paraType = null;
	Object[] paras = null;
	DatabaseService databaseService;

	public AsyncRunnableHelper(String token, String methodName, Class[] paraType, Object[] paras, DatabaseService databaseService) {
		this.token = token;
		this.methodName = methodName;
		this.paraType = paraType;
		this.paras = paras;
		this.databaseService = databaseService;
	}

	@Override
	public void run() {
		// The method is looked up by name and arguments (an Integer fits an int, an ArrayList a
		// List, a null any object parameter), so reflection errors and database errors alike are
		// recorded as failures under the token, with the database error's own message.
		try {
			// 执行指定数据库方法
			MethodInvoker invoker = new MethodInvoker();
			invoker.setTargetObject(databaseService);
			invoker.setTargetMethod(methodName);
			invoker.setArguments(paras);
			invoker.prepare();
			Object result = invoker.invoke();
            // 通过执行的token将结果放到存储对象中
            AsyncHandleHelper.set(token, result);
		} catch (InvocationTargetException e) {
			AsyncHandleHelper.setFail(token, e.getTargetException().getMessage());
		} catch (Exception e) {
			AsyncHandleHelper.setFail(token, e.getMessage());
		}
	}

}
