package org.zonrong;

/** Stand-in for the identity check web service client: see IdentifierServiceSoap. */
public enum LoginResposeCode {
	SUCCESS, FAIL
}
