package cn.melvoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.melvoza.soa.api.message.MessageService;
import cn.melvoza.soa.api.message.SztMessageService;
import cn.melvoza.soa.api.message.impl.SztCommunication;
import cn.melvoza.soa.api.model.EmailObject;
import cn.melvoza.soa.api.model.SmsObject;
import cn.melvoza.soa.api.model.SztMessageReceive;
import cn.melvoza.soa.api.model.SztMessageSend;
import cn.melvoza.util.BaseException;

import org.junit.Test;

public class MessageServiceTest extends PlatformTestBase {

	private static SmsObject sms(String mobile, String ip) {
		SmsObject sms = new SmsObject();
		sms.setBusinFlag("REG");
		sms.setMobile(mobile);
		sms.setContent("code 1234");
		sms.setClientIp(ip);
		return sms;
	}

	private static void history(String mobile, String ip, int rows) {
		for (int i = 0; i < rows; i++) {
			jdbc().update("insert into tsmscontent_his(mobile, ipaddress, create_time) values (?, ?, SYSDATE - 1)", mobile, ip);
		}
	}

	private static void assertRefused(SmsObject sms) {
		try {
			bean("messageService", MessageService.class).sendSms(sms);
			fail();
		} catch (BaseException e) {
			assertEquals("200004", e.getErrcode());
		}
	}

	@Test
	public void sendSmsInsertsAndLimitsMobileAndOutsideIp() throws Exception {
		MessageService service = bean("messageService", MessageService.class);
		history("13900000001", "127.0.0.1", 19);
		service.sendSms(sms("13900000001", "127.0.0.1"));
		assertEquals(1, jdbc().queryForInt("select count(*) from tsmscontent where mobile = '13900000001' and status = '0'"));
		history("13900000001", "127.0.0.1", 1);
		assertRefused(sms("13900000001", "127.0.0.1"));

		history("13900000002", "203.0.113.5", 20);
		assertRefused(sms("13900000003", "203.0.113.5"));
		history("13900000004", "127.0.0.1", 20);
		service.sendSms(sms("13900000005", "127.0.0.1"));
	}

	@Test
	public void sendEmailInsertsMail() throws Exception {
		EmailObject mail = new EmailObject();
		mail.setTitle("Statement");
		mail.setReceiver("someone@example.com");
		mail.setContent("body");
		bean("messageService", MessageService.class).sendEmail(mail);
		assertEquals(1, jdbc().queryForInt("select count(*) from MAILINFO where title = 'Statement' and status = '0'"));
	}

	private static SztMessageSend szt(String src, String dest) {
		SztMessageSend m = new SztMessageSend();
		m.setSourceuserid("U" + src);
		m.setSourceappid("APP" + src);
		m.setDestuserid("U" + dest);
		m.setDestappid("APP" + dest);
		return m;
	}

	@Test
	public void sztSendIsReceivedByTheOtherApp() throws Exception {
		SztMessageService service = bean("sztMessageService", SztMessageService.class);
		SztMessageSend send = szt("A", "B");
		send.setData("amount=100\u0001name=abc\u0001".getBytes("GBK"));
		assertTrue(service.send(send).length() > 0);
		SztMessageReceive got = service.receive(szt("B", "A"));
		assertEquals("0000", got.getErrcode());
		assertEquals("UA", got.getSourceuserid());
		assertEquals("100", got.getData().get("amount"));
		assertEquals("abc", got.getData().get("name"));
		assertTrue(service.receive(szt("B", "A")).isNull());
	}

	@Test
	public void sztCheckLinkFollowsTheLink() throws Exception {
		SztCommunication comm = new SztCommunication(szt("F", "G"));
		assertTrue(comm.checkLink());
		comm.destroy();
		assertFalse(comm.checkLink());
		comm.initial(szt("F", "G"));
		assertTrue(comm.checkLink());
	}

	@Test
	public void sztRefusesNullAndForeignIds() throws Exception {
		try {
			bean("sztMessageService", SztMessageService.class).send(null);
			fail();
		} catch (BaseException e) {
			assertEquals("SZT001", e.getErrcode());
		}
		try {
			new SztCommunication(szt("C", "D")).send(szt("C", "E"));
			fail();
		} catch (BaseException e) {
			assertEquals("SZT003", e.getErrcode());
		}
	}
}
