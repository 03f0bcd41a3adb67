package org.zonrong;

/** Stand-in for the identity check web service client: see IdentifierServiceSoap. */
public class CheckRequest {
	private String citizId;
	private String name;
	private String birthDate;
	private String sex;

	public String getCitizId() {
		return citizId;
	}
	public void setCitizId(String citizId) {
		this.citizId = citizId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBirthDate() {
		return birthDate;
	}
	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
}
