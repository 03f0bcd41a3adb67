package org.zonrong;

/** Stand-in for the identity check web service client: see IdentifierServiceSoap. */
public class LoginResponse2 {
	private final LoginResposeCode responseCode;
	private final LoginUserData userData;

	LoginResponse2(LoginResposeCode responseCode, LoginUserData userData) {
		this.responseCode = responseCode;
		this.userData = userData;
	}

	public LoginResposeCode getResponseCode() {
		return responseCode;
	}
	public LoginUserData getUserData() {
		return userData;
	}
}
