package org.zonrong;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the identity check web service: an in-process service over a registry file (the
 * wsdlLocation URL). Keys "account.NAME" hold an account's password; every other key is a citizen
 * number whose value is "name|birthDate(yyyy-MM-dd)|sex(男/女)". A check answers 一致, 不一致 or
 * 库中无此号, as the real service does.
 */
public class IdentifierServiceSoap {
	private final Properties registry = new Properties();
	private final ConcurrentHashMap<String, String> sessions = new ConcurrentHashMap<String, String>();

	IdentifierServiceSoap(URL registryUrl) throws Exception {
		Reader in = new InputStreamReader(registryUrl.openStream(), "UTF-8");
		try {
			registry.load(in);
		} finally {
			in.close();
		}
	}

	public LoginResponse2 login(LoginUserData user) {
		String password = registry.getProperty("account." + user.getLoginName());
		if (password == null || !password.equals(user.getPassword())) {
			return new LoginResponse2(LoginResposeCode.FAIL, null);
		}
		LoginUserData data = new LoginUserData();
		data.setLoginName(user.getLoginName());
		data.setUniqueId(Long.toHexString(System.nanoTime()));
		sessions.put(data.getUniqueId(), data.getLoginName());
		return new LoginResponse2(LoginResposeCode.SUCCESS, data);
	}

	public CheckResponse singleCheck(CheckRequest request, LoginUserData user) {
		if (user == null || !sessions.containsKey(user.getUniqueId())) {
			return new CheckResponse(ResponseCode.NOT_LOGIN, null);
		}
		IdentifierData data = new IdentifierData();
		data.citizenIdNumber = request.getCitizId();
		String entry = request.getCitizId() == null ? null : registry.getProperty(request.getCitizId());
		if (entry == null || request.getCitizId().startsWith("account.")) {
			data.citizenIdResult = "库中无此号";
			return new CheckResponse(ResponseCode.SUCCESS, data);
		}
		String[] person = entry.split("\\|");
		boolean same = person[0].equals(request.getName())
				&& person[1].replaceAll("-", "").equals(request.getBirthDate()) && person[2].equals(request.getSex());
		data.citizenIdResult = same ? "一致" : "不一致";
		if (same) {
			data.name = person[0];
			data.birthDate = person[1];
			data.sexCode = person[2];
		}
		return new CheckResponse(ResponseCode.SUCCESS, data);
	}
}
