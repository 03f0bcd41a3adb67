/*
 * Identity check result: the four request fields plus a photos string, with serialization
 * inherited from the request type.
 */
package cn.melvoza.soa.api.model;

/**
 * 身份验证结果，另带照片
 */
public class IdentityResponse extends IdentityOjbect {
	private static final long serialVersionUID = -2526387393937130112L;

	private String photos;

	public String getPhotos() {
		return photos;
	}
	public void setPhotos(String photos) {
		this.photos = photos;
	}
}
