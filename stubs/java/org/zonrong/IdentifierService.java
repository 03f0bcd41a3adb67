package org.zonrong;

import java.net.URL;

/** Stand-in for the identity check web service client: see IdentifierServiceSoap. */
public class IdentifierService {
	private final IdentifierServiceSoap soap;

	public IdentifierService(URL wsdlLocation) throws Exception {
		soap = new IdentifierServiceSoap(wsdlLocation);
	}

	public IdentifierServiceSoap getIdentifierServiceSoap() {
		return soap;
	}
}
