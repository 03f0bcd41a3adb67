/*
 * Signs text with an RSA private key and checks such signatures with the matching public key, both
 * using SHA1WithRSA. Keys and signatures travel as MIME Base64 strings; the private key must
 * decode to PKCS#8 bytes and the public key to X.509 bytes. Text becomes bytes through the
 * caller's charset, so signer and verifier must use the same one.
 */
package cn.melvoza.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import java.util.Base64;

/**
 * RSA签名及验签
 * 
 *
 */
public class RSAUtil {
	/**
	 * The MIME decoder skips line breaks and other non-alphabet characters, so line-wrapped keys
	 * and signatures still decode.
	 */
	private static Base64.Decoder decoder = Base64.getMimeDecoder();

	/**
	 * The MIME encoder breaks output into 76-character lines joined by CRLF, so long signatures
	 * come back containing line breaks.
	 */
	private static Base64.Encoder encoder = Base64.getMimeEncoder();


	/**
	 * BASE64编码字符串返回
	 * 
	 * @param signed
	 * @return
	 */
	public static String base64Encoder(byte[] signed) {
		return encoder.encodeToString(signed);
	}

	/**
	 * 待签名信息签名
	 * 
	 * @param plainText
	 *            待签名信息
	 * @param priKey
	 *            RSA私钥
	 * @param charset
	 *            编码
	 * @return
	 * @throws Exception
	 */
	public static String signData(String plainText, String priKey,String charset)
			throws Exception {
		byte[] priBytes = decoder.decode(priKey);
		KeyFactory factory = KeyFactory.getInstance("RSA");
		PrivateKey privateKey = factory
				.generatePrivate(new PKCS8EncodedKeySpec(priBytes));
		Signature signer = Signature.getInstance("SHA1WithRSA");
		signer.initSign(privateKey);
		signer.update(plainText.getBytes(charset));
		byte[] signed = signer.sign();
		return new String(encoder.encode(signed));
	}
	
	/**
	 * 验证签名
	 * @param signedData 签名
	 * @param plainText 待签名文本
	 * @param pubKey 公钥
	 * @param charset 编码
	 * @return
	 * @throws Exception
	 */
	public static boolean verifyData(String signedData,
			String plainText,String pubKey,String charset) throws Exception {

		KeyFactory factory = KeyFactory.getInstance("RSA");
		byte[] pubBytes = decoder.decode(pubKey);
		PublicKey publicKey = factory.generatePublic(new X509EncodedKeySpec(
				pubBytes));
		Signature verifier = Signature.getInstance("SHA1WithRSA");
		verifier.initVerify(publicKey);
		byte[] signBytes = decoder.decode(signedData);
		verifier.update(plainText.getBytes(charset));
		return verifier.verify(signBytes);
	}

}
