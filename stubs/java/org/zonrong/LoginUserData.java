package org.zonrong;

import java.io.Serializable;

/** Stand-in for the identity check web service client: see IdentifierServiceSoap. */
public class LoginUserData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String loginName;
	private String password;
	private String uniqueId;

	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUniqueId() {
		return uniqueId;
	}
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
}
