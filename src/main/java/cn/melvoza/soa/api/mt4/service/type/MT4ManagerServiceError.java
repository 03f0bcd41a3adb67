/*
 * Adds service-level return codes to the MT4 error codes and formats any code as its exception
 * string.
 */
package cn.melvoza.soa.api.mt4.service.type;

import cn.melvoza.soa.api.mt4.jni.type.MT4ManagerError;

public class MT4ManagerServiceError extends MT4ManagerError {
	public static int RET_PARAM_INVALID = -1;
	public static int RET_BALANCE_OUT_WITH_POSITION = -2;
	public static int RET_CLOSE_ACCOUNT_WITH_POSITION = -3;
	
	
	/**
	 * Negative codes are shifted by 1000 first, so -99 becomes "MT4901" and -1 becomes "MT4999",
	 * while 5 becomes "MT4005".
	 */
	public static String toFmtErr(int mt4Err) {
		int err = mt4Err;
		if (mt4Err < 0) {
			err += 1000;
		}
		return String.format("MT4%03d", err);
	}
	
	public static boolean isErrorEqual(int mt4MngrSerErr, String baseExcpErr) {
		String err = toFmtErr(mt4MngrSerErr);
		return err.equals(baseExcpErr);
	}
}
