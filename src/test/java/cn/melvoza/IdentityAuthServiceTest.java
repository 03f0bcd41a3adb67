/*
 * Checks the identity service's singleCheck against a registered citizen: a full match returns a
 * response echoing the data with the birthday in yyyyMMdd form, a sex mismatch is refused with
 * ERR_CODE_DIFF, and an unknown number with ERR_CODE_NOT_EXIST.
 */
package cn.melvoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.melvoza.soa.api.identity.IdentityAuthService;
import cn.melvoza.soa.api.model.IdentityOjbect;
import cn.melvoza.soa.api.model.IdentityResponse;
import cn.melvoza.util.BaseException;

import org.junit.Test;

public class IdentityAuthServiceTest extends PlatformTestBase {

	private static IdentityOjbect person(String no, String name, String birthday, String sex) {
		IdentityOjbect io = new IdentityOjbect();
		io.setIdentityNo(no);
		io.setName(name);
		io.setBirthday(birthday);
		io.setSex(sex);
		return io;
	}

	/**
	 * Fails the test unless singleCheck throws BaseException with exactly this code; other
	 * exception types propagate and fail it as well.
	 */
	private static void assertRefused(IdentityOjbect io, String code) throws Exception {
		try {
			bean("identityAuthService", IdentityAuthService.class).singleCheck(io);
			fail();
		} catch (BaseException e) {
			assertEquals(code, e.getErrcode());
		}
	}

	@Test
	public void singleCheckMatchesRegisteredCitizen() throws Exception {
		IdentityResponse ir = bean("identityAuthService", IdentityAuthService.class)
				.singleCheck(person("440301198512120028", "李晓红", "1985-12-12", "0"));
		assertEquals("440301198512120028", ir.getIdentityNo());
		assertEquals("李晓红", ir.getName());
		// The hyphenated input birthday comes back as 19851212.
		assertEquals("19851212", ir.getBirthday());
		assertEquals("0", ir.getSex());
	}

	@Test
	public void singleCheckRefusesMismatchAndUnknownNumber() throws Exception {
		// Only the sex differs from the registered record here.
		assertRefused(person("440301198512120028", "李晓红", "19851212", "1"), IdentityAuthService.ERR_CODE_DIFF);
		assertRefused(person("110101200001010000", "王小明", "20000101", "1"), IdentityAuthService.ERR_CODE_NOT_EXIST);
	}
}
