/*
 * Serializable request for an identity check, carrying ID number, name, birthday and sex as
 * strings; nothing here validates the formats, and IdentityResponse extends it to add photos.
 */
package cn.melvoza.soa.api.model;

import java.io.Serializable;

/**
 * 身份验证请求：身份证号、姓名、出生日期(yyyyMMdd或yyyy-MM-dd)、性别(1男0女)
 */
public class IdentityOjbect implements Serializable {
	private static final long serialVersionUID = 1861094321796427720L;

	private String identityNo;
	private String name;
	/**
	 * The identity test sends "1985-12-12" and gets "19851212" back in the response, so either
	 * form may arrive here.
	 */
	private String birthday;
	private String sex;

	public String getIdentityNo() {
		return identityNo;
	}
	public void setIdentityNo(String identityNo) {
		this.identityNo = identityNo;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
}
