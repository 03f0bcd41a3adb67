package org.zonrong;

/** Stand-in for the identity check web service client: see IdentifierServiceSoap. */
public class CheckResponse {
	private final ResponseCode responseCode;
	private final IdentifierData identifier;

	CheckResponse(ResponseCode responseCode, IdentifierData identifier) {
		this.responseCode = responseCode;
		this.identifier = identifier;
	}

	public ResponseCode getResponseCode() {
		return responseCode;
	}
	public IdentifierData getIdentifier() {
		return identifier;
	}
}
