/*
 * Answers a service request by its command string; "gethisfasset" is the only command handled.
 * That command finds exactly one customer row in ta.tacustomer by certificate number. It then
 * calls the Oracle procedure pckg_custasset.proc_get_hisfasset with that customer's customerid and
 * returns the procedure's cursor result under "hisfasset". setDatabaseService must be called
 * before execute, since the query path uses the injected database service.
 */
package cn.melvoza.soa.api.dataplatform;

import cn.melvoza.soa.api.Service;
import cn.melvoza.soa.api.database.DatabaseService;
import cn.melvoza.soa.api.model.ProcObject;
import cn.melvoza.soa.api.model.TrafficParam;
import cn.melvoza.util.BaseException;
import cn.melvoza.util.SqlUtil;

import java.sql.Types;
import java.util.List;
import java.util.Map;

/**
 * 定制账户资金查询
 * 
 */
public class HifasDataService implements Service {

	//数据库接口
	private DatabaseService databaseService;

	public void setDatabaseService(DatabaseService databaseService) {
		this.databaseService = databaseService;
	}

	/**
	 * Failures are not thrown to the caller: any exception becomes a response copied from the
	 * request, with result 1 and an error code and message. Only a successful query returns the
	 * result-0 response built in getHisfasset.
	 */
	public TrafficParam execute(TrafficParam param) throws BaseException {
		TrafficParam resp = new TrafficParam(param);

		try {
			if (param == null) {
				throw new BaseException("UDS001", "查询参数必须上送");
			}
			if (param.getCommand() == null) {
				throw new BaseException("USD001", "命令字command必须上送");
			}

			// The command must match exactly and is case-sensitive, so "GetHisfasset" falls
			// through to the unsupported-command error.
			if ("gethisfasset".equals(param.getCommand())) {// 定制账户资产查询
				return getHisfasset(param);
			}

			throw new BaseException("USD001", "命令字不支持:" + param.getCommand());
		} catch (BaseException be) {
			resp.setResult(1);
			resp.setErrCode(be.getErrcode());
			resp.setErrMsg(be.getMessage());
		} catch (Exception ex) {
			// A non-BaseException, such as a database or cast failure, has no code of its own, so
			// it is reported as UDS000 with the raw exception message.
			resp.setResult(1);
			resp.setErrCode("UDS000");
			resp.setErrMsg(ex.getMessage());
		}

		return resp;
	}

	/**
	 * 定制账户资产查询
	 * 
	 */
	private TrafficParam getHisfasset(TrafficParam param) throws BaseException {
		String certificateno = (String) param.getBusinParam()
				.get("certificateno"); // 客户证件号码
		// A value of only spaces counts as missing, because it is trimmed before the length test.
		if (certificateno == null || certificateno.trim().length() == 0) {
			throw new BaseException("UDS001", "客户证件号码必须上送");
		}
		// 查询客户信息
		String sql = "select * from ta.tacustomer where CERTIFICATENO = ?";
		List<Map<String, Object>> list = databaseService.query(sql,
				new Object[] { certificateno });
		// Zero rows and several rows are both rejected, so a certificate number shared by two
		// customers gives UDS003 rather than picking one.
		if (list.size() == 0) {
			throw new BaseException("UDS002", "查询客户不存在");
		}
		if (list.size() > 1) {
			throw new BaseException("UDS003", "查询客户记录数不唯一");
		}
		Map<String, Object> client = list.get(0);
		String custno = SqlUtil.getString(client, "vc_custno");
		// A blank vc_custno is how the code tells that a customer has no custom account, so the
		// procedure is never called for that customer.
		if (custno == null || custno.trim().length() == 0) {
			throw new BaseException("UDS004", "代销客户没有开通定制账户");
		}
		// 客户内码
		int customerid = SqlUtil.getInt(client, "customerid");

		ProcObject proc = new ProcObject();
		proc.setSql("{call pckg_custasset.proc_get_hisfasset(?,?,?)}");
		// The procedure signature is one in-parameter followed by two out-parameters. The code
		// reads index 0 of the returned list as the status string and index 1 as the cursor
		// result.
		proc.addInParam(Types.INTEGER, new Integer(customerid));
		proc.addOutParamType(Types.VARCHAR);
		proc.addOutParamType(ProcObject.ORACLE_TYPE_CURSOR); // Oracle 游标类型
		List<Object> assets = databaseService.executeProc(proc);
		if (assets == null || assets.size() == 0) {
			throw new BaseException("UDS005", "查询结果异常");
		}

		String result = (String) assets.get(0);
		// Only the status "0" counts as success; any other value, including null, gives UDS006.
		if (!"0".equals(result)) {// 查询失败
			throw new BaseException("UDS006", "查询失败");
		}

		if (assets.size() < 2) {
			throw new BaseException("UDS007", "定制账户资产返回失败");
		}

		TrafficParam resp = new TrafficParam(param);
		resp.setResult(0);
		resp.getBusinParam().put("hisfasset", assets.get(1));

		return resp;
	}
}
