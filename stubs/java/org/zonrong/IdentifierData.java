package org.zonrong;

/** Stand-in for the identity check web service client: see IdentifierServiceSoap. */
public class IdentifierData {
	String citizenIdResult;
	String citizenIdNumber;
	String name;
	String birthDate;
	String sexCode;

	public String getCitizenIdResult() {
		return citizenIdResult;
	}
	public String getCitizenIdNumber() {
		return citizenIdNumber;
	}
	public String getName() {
		return name;
	}
	public String getBirthDate() {
		return birthDate;
	}
	public String getSexCode() {
		return sexCode;
	}
	public String getPhotos() {
		return null;
	}
}
