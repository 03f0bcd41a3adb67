/*
 * Exercises the SOA entry service through the Spring context that the base class starts. Each
 * request is a TrafficParam naming an invoker, a service bean path and a method. Caller systems
 * must first be registered as rows in GROUPDC.TGROUPSYSINFO. One test goes over real Dubbo to the
 * exported port; the others call the beans directly and check the error code each answer carries.
 * The in-memory database lives for the whole JVM and nothing here deletes rows, so rows persist
 * into later tests; that is why each test registers its own system ids and customer numbers.
 */
package cn.melvoza;

import static org.junit.Assert.assertEquals;

import cn.melvoza.soa.api.Service;
import cn.melvoza.soa.api.model.TrafficParam;
import cn.melvoza.util.RSAUtil;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.dubbo.common.utils.NetUtils;
import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;

public class SoaServiceTest extends PlatformTestBase {

	/**
	 * The invoker time is taken from the current clock, so a sign built over it is fresh when the
	 * request is sent. The invoker IP is loopback, which must appear in the IP list of an internal
	 * system for its calls to pass.
	 */
	private static TrafficParam request(String invoker, String servicePath, String method) {
		TrafficParam p = new TrafficParam();
		p.setInvoker(invoker);
		p.setInvokerIp("127.0.0.1");
		p.setInvokerTime(System.currentTimeMillis());
		p.setServicePath(servicePath);
		p.setMethod(method);
		return p;
	}

	/**
	 * The exterior flag "N" pairs with an IP list for internal callers. "Y" pairs with a base64
	 * public key for external callers, whose requests are checked by signature instead.
	 */
	private static void addSystem(String sysId, String exterior, String ips, String pubKey) {
		jdbc().update("insert into GROUPDC.TGROUPSYSINFO(SYSID, EXTERIORCONNECT, IPADDRESS, PUBKEY) values (?,?,?,?)",
				sysId, exterior, ips, pubKey);
	}

	private static Service service() {
		return bean("soaService", Service.class);
	}

	@Test
	public void dubboConsumerReachesHifasDataServiceAsInternalInvoker() throws Exception {
		// Both loopback and the host address found by Dubbo's NetUtils are listed, so the caller
		// is recognised whichever of the two addresses the call is seen from.
		addSystem("INNER1", "N", "127.0.0.1," + NetUtils.getLocalHost(), null);
		jdbc().update("insert into ta.tacustomer(customerid, certificateno, vc_custno) values (7001, 'C7001', 'V7001')");
		jdbc().update("insert into ta.tcustasset(customerid, fundcode, shares, asset) values (7001, 'F01', 10, 12.5)");
		ReferenceConfig<Service> ref = new ReferenceConfig<Service>();
		ref.setApplication(new ApplicationConfig("soa-test-consumer"));
		ref.setInterface(Service.class);
		// A direct URL makes Dubbo connect point to point to the port set by the base class, with
		// no registry lookup.
		ref.setUrl("dubbo://127.0.0.1:" + DUBBO_PORT);
		try {
			TrafficParam p = request("INNER1", "hifasDataService", "execute");
			p.setInvokeMode("dubbo");
			p.setCommand("gethisfasset");
			p.getBusinParam().put("certificateno", "C7001");
			TrafficParam resp = ref.get().execute(p);
			// A result of 0 means success; on failure the service's error message becomes the
			// assertion message.
			assertEquals(resp.getErrMsg(), 0, resp.getResult());
			List<?> rows = (List<?>) resp.getBusinParam().get("hisfasset");
			// Rows come back as maps keyed by upper-case column names, so the key is FUNDCODE and
			// not fundcode.
			assertEquals("F01", ((Map<?, ?>) rows.get(0)).get("FUNDCODE"));
		} finally {
			// Destroying the reference in finally closes the consumer even when an assertion
			// fails.
			ref.destroy();
		}
	}

	@Test
	public void externalInvokerNeedsMatchingSign() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		addSystem("OUTER1", "Y", null, RSAUtil.base64Encoder(keys.getPublic().getEncoded()));
		String priKey = RSAUtil.base64Encoder(keys.getPrivate().getEncoded());

		TrafficParam p = request("OUTER1", "hifasDataService", "execute");
		// The signed text is the invoker id, an underscore and the invoker time in milliseconds,
		// encoded as UTF-8.
		p.setSign(RSAUtil.signData("OUTER1_" + p.getInvokerTime(), priKey, "UTF-8"));
		// An unknown command lets a valid sign reach the data service, which answers USD001; so
		// that code shows the sign check passed.
		p.setCommand("nosuch");
		TrafficParam resp = service().execute(p);
		assertEquals("USD001", resp.getErrCode());

		// Signing time+1 while sending time gives a text the sign does not match, so the request
		// is refused with US0007.
		p.setSign(RSAUtil.signData("OUTER1_" + (p.getInvokerTime() + 1), priKey, "UTF-8"));
		assertEquals("US0007", service().execute(p).getErrCode());

		// The time is moved back one hour (3600000 ms) and signed correctly, and it is still
		// refused with US0007. So a correctly signed but stale time is refused too.
		p.setInvokerTime(p.getInvokerTime() - 3600000L);
		p.setSign(RSAUtil.signData("OUTER1_" + p.getInvokerTime(), priKey, "UTF-8"));
		assertEquals("US0007", service().execute(p).getErrCode());
	}

	@Test
	public void refusedRequestsCarryTheirCodes() throws Exception {
		addSystem("INNER2", "N", "10.9.9.9,127.0.0.10", null);
		addSystem("INNER3", "N", "127.0.0.1", null);
		assertEquals("US0000", service().execute(null).getErrCode());
		// A missing method gives the same US0000 as a null request.
		assertEquals("US0000", service().execute(request("INNER2", "hifasDataService", null)).getErrCode());
		assertEquals("US0001", service().execute(request("NOBODY", "hifasDataService", "execute")).getErrCode());
		TrafficParam unlisted = request("INNER2", "hifasDataService", "execute");
		unlisted.setInvokerIp("10.9.9.9");
		assertEquals("US0004", service().execute(unlisted).getErrCode());
		TrafficParam listed = request("INNER3", "noSuchService", "execute");
		assertEquals("US0002", service().execute(listed).getErrCode());
		listed.setServicePath("hifasDataService");
		listed.setMethod("noSuchMethod");
		assertEquals("US0003", service().execute(listed).getErrCode());
	}

	@Test
	public void hifasAssetQueryRules() throws Exception {
		// Calling the bean directly skips the invoker checks, which is why the unregistered
		// invoker "X" works here.
		Service hifas = bean("hifasDataService", Service.class);
		TrafficParam p = request("X", "hifasDataService", "execute");
		p.setCommand("gethisfasset");
		p.setBusinParam(Collections.<String, Object>singletonMap("certificateno", "NOSUCH"));
		assertEquals("UDS002", hifas.execute(p).getErrCode());
		p.setBusinParam(Collections.<String, Object>singletonMap("certificateno", " "));
		// A blank certificate number gives UDS001, while an unknown one gives UDS002.
		assertEquals("UDS001", hifas.execute(p).getErrCode());
		p.setCommand("other");
		assertEquals("USD001", hifas.execute(p).getErrCode());
	}
}
