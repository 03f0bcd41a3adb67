/*
 * Declares a real-time single identity check and the error codes it raises: general failure, ID
 * not on record, and mismatch.
 */
package cn.melvoza.soa.api.identity;

import cn.melvoza.soa.api.model.IdentityOjbect;
import cn.melvoza.soa.api.model.IdentityResponse;

public interface IdentityAuthService {
	
	String ERR_CODE_ERROR="100000";
	String ERR_CODE_NOT_EXIST="100001";
	String ERR_CODE_DIFF="100002";
	
	/**
	 * 实时单项验证
	 * @param io
	 * @return
	 * @throws Exception
	 */
	IdentityResponse singleCheck(IdentityOjbect io) throws Exception;

}
