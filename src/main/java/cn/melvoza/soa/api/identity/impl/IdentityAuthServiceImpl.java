/*
 * Checks a person's identity against a remote SOAP identifier service configured in
 * zonrong_identity.properties. init must run first: it builds the client from wsdlLocation and
 * logs in, keeping the user data that each later check sends along. singleCheck maps the caller's
 * fields into a CheckRequest and calls the service. A failed call or a non-matching citizen ID
 * result becomes a BaseException carrying one of the interface's codes. On a match, the returned
 * identity data is copied into an IdentityResponse.
 */
package cn.melvoza.soa.api.identity.impl;

import cn.melvoza.soa.api.database.impl.DatabaseServiceImpl;
import cn.melvoza.soa.api.identity.IdentityAuthService;
import cn.melvoza.soa.api.model.IdentityOjbect;
import cn.melvoza.soa.api.model.IdentityResponse;
import cn.melvoza.util.BaseException;
import cn.melvoza.util.ConfigHelper;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zonrong.CheckRequest;
import org.zonrong.CheckResponse;
import org.zonrong.IdentifierData;
import org.zonrong.IdentifierService;
import org.zonrong.LoginResponse2;
import org.zonrong.LoginResposeCode;
import org.zonrong.LoginUserData;
import org.zonrong.ResponseCode;

public class IdentityAuthServiceImpl implements IdentityAuthService {

	private Logger logger = LoggerFactory.getLogger(DatabaseServiceImpl.class);

	private static String CONFIG_FILE = "zonrong_identity.properties";

	IdentifierService service = null;
	private LoginUserData userData = null;

	/**
	 * Both service and userData stay null until this succeeds, so singleCheck depends on init
	 * having completed.
	 */
	public  void init() throws Exception {
		
		service = new IdentifierService(new URL(getConfig("wsdlLocation")));

		login(service);

	}

	public IdentityResponse singleCheck(IdentityOjbect io) throws BaseException {

		CheckRequest checkRequest = new CheckRequest();
		checkRequest.setCitizId(io.getIdentityNo()); 	//身份证号
		checkRequest.setName(io.getName()); 						//姓名
		// Dashes are stripped, so "1990-01-01" is sent as "19900101"; a null birthday is sent as
		// null.
		checkRequest.setBirthDate(io.getBirthday()!=null?io.getBirthday().replaceAll("-", ""):null);		//出生年月日,yyyyMMdd
		// Only "1" maps to 男; any other value, including null or "0", is sent as 女.
		checkRequest.setSex("1".equals(io.getSex()) ? "男" : "女");				//性别,传输参数1:男，0:女
		
		CheckResponse checkResponse=null;
		try {
			// Any failure of the remote call is logged and rethrown as ERR_CODE_ERROR, with the
			// original exception kept as the cause.
			checkResponse = singleCheck(checkRequest, service);
		} catch (Exception e) {
			logger.error("身份验证失败" + e);
			throw new BaseException(ERR_CODE_ERROR, "身份验证失败", e);
		}

		IdentityResponse ir = new IdentityResponse();
		// A non-success response code's text becomes the error message, so the caller sees the
		// service's own code name.
		if (ResponseCode.SUCCESS != checkResponse.getResponseCode()) {
			throw new BaseException(ERR_CODE_ERROR, checkResponse.getResponseCode().toString());
		}
		IdentifierData id=checkResponse.getIdentifier();		
		// The three result texts map to codes: "库中无此号" gives ERR_CODE_NOT_EXIST, "不一致" gives
		// ERR_CODE_DIFF, and any other non-"一致" text gives ERR_CODE_ERROR with that text as the
		// message.
		if(!"一致".equals(id.getCitizenIdResult())){
			if("库中无此号".equals(id.getCitizenIdResult())){
				throw new BaseException(ERR_CODE_NOT_EXIST, id.getCitizenIdResult());
			}else if("不一致".equals(id.getCitizenIdResult())){
				throw new BaseException(ERR_CODE_DIFF, id.getCitizenIdResult());
			}else{
				throw new BaseException(ERR_CODE_ERROR, id.getCitizenIdResult());
			}
		}
		
		ir.setIdentityNo(id.getCitizenIdNumber());
		ir.setName(id.getName());
		ir.setBirthday(id.getBirthDate()!=null?id.getBirthDate().replaceAll("-", ""):null);
		// A sex code other than 男 or 女 leaves the response's sex unset.
		if("男".equals(id.getSexCode())){
			ir.setSex("1");
		}else if("女".equals(id.getSexCode())){
			ir.setSex("0");
        }
		ir.setPhotos(id.getPhotos());
		return ir;

	}

	private void login(IdentifierService service) throws BaseException {

		LoginUserData loginUserData = new LoginUserData();
		loginUserData.setLoginName(getConfig("loginName"));
		loginUserData.setPassword(getConfig("password"));
		loginUserData.setUniqueId(getConfig("uniqueId"));
		LoginResponse2 loginResponse = service.getIdentifierServiceSoap().login(loginUserData);

		// On failure the response code's text is used as both the error code and the message, and
		// userData keeps its earlier value.
		if (LoginResposeCode.SUCCESS != loginResponse.getResponseCode()) {
			logger.error("", "登录失败");
			throw new BaseException(loginResponse.getResponseCode().toString(), loginResponse.getResponseCode()
					.toString());
		}
		userData = loginResponse.getUserData();
	}

	private CheckResponse singleCheck(CheckRequest checkRequest, IdentifierService service) throws Exception {

		return service.getIdentifierServiceSoap().singleCheck(checkRequest, userData);
	}

	private String getConfig(String item) {
		return ConfigHelper.getInstance().getConfig(item, CONFIG_FILE);
	}
}
