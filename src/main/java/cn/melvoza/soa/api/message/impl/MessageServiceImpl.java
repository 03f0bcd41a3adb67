/*
 * Queues SMS and email messages by inserting rows through the jdbcSale template, which must be set
 * before either send method is called. sendSms first enforces limits over a 7-day window, one per
 * mobile number and one per client IP, by counting rows in tsmscontent_his. It then inserts into
 * tsmscontent with status '0'. sendEmail inserts into MAILINFO with a generated id and status "0".
 * Both methods run in a transaction rolled back on any exception and wrap insert failures as code
 * 200004.
 */
package cn.melvoza.soa.api.message.impl;

import cn.melvoza.soa.api.message.MessageService;
import cn.melvoza.soa.api.model.EmailObject;
import cn.melvoza.soa.api.model.SmsObject;
import cn.melvoza.util.BaseException;
import cn.melvoza.util.RandomGUID;
import cn.melvoza.util.StringUtils;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

public class MessageServiceImpl implements MessageService {

	private JdbcTemplate jdbcSale;

	@Transactional(readOnly = false, rollbackFor = Exception.class)
	public void sendSms(SmsObject smsObject) throws BaseException {

		String clientIp = smsObject.getClientIp();
		// The IP is cut to 30 characters before it is both checked and stored; for example, a
		// 45-character forwarded address list keeps only its first 30 characters.
		if (!StringUtils.isEmpty(clientIp) && clientIp.length() > 30) {
			clientIp = clientIp.substring(0, 30);
		}

		//每手机7天20次，每IP 7天20次
		int period=7;
		int permobile=20;
		int perip=20;
		
		// In Oracle, sysdate minus a number subtracts days, so the window is the 7 days up to now.
		String sql = "select count(*) from tsmscontent_his where mobile = ?  and create_time>sysdate - ? ";
		int count = jdbcSale.queryForInt(sql, smsObject.getMobile(),new Integer(period));
		// The test is >= 20, so a mobile that already has 20 rows in the window is refused and the
		// 21st send fails.
		if (count >= permobile) {
			throw new BaseException("200004", "该手机当月发送次数超限");
		}
		if (clientIp != null && !clientIp.equals("127.0.0.1") && !clientIp.startsWith("10.0.206")) { // 内网主机IP不做限制
			sql = "select count(*) from tsmscontent_his where ipaddress = ?  and create_time>sysdate - ? ";
			count = jdbcSale.queryForInt(sql, clientIp,new Integer(period));
			if (count >= perip) {
				throw new BaseException("200004", "该ip地址当月发送次数超限");
			}
		}

		sql = "INSERT INTO tsmscontent(secid, businflag, idtype, idno, mobile, content, status,create_time,ipaddress)  VALUES (seq_sms.NEXTVAL, ?, ?, ?, ?, ?, '0',SYSDATE,?)";
		try {
			jdbcSale.update(sql, new Object[] { smsObject.getBusinFlag(),
					smsObject.getIdType(), smsObject.getIdNo(),
					smsObject.getMobile(), smsObject.getContent(), clientIp });
		} catch (Exception e) {
			throw new BaseException("200004", "发送短信异常", e);
		}

	}

	@Transactional(readOnly = false, rollbackFor = Exception.class)
	public void sendEmail(EmailObject emailObject) throws BaseException {

		String sql = "INSERT INTO MAILINFO (id, title, receiver, cc, content,type, sendtime, status, reserve1)VALUES  (?, ?, ?, ?, ?, ?,  SYSDATE,?, ?)";
		try {
			// The row id is the valueAfterMD5 of a new RandomGUID, since no database sequence is
			// used here.
			jdbcSale.update(sql, new Object[] { new RandomGUID()
					.valueAfterMD5, emailObject.getTitle(),
					emailObject.getReceiver(), emailObject.getCc(),
					emailObject.getContent(), emailObject.getType(), "0",
					emailObject.getReserve1() });

		} catch (Exception e) {
			throw new BaseException("200004", "发送邮件异常", e);
		}

	}

	public JdbcTemplate getJdbcSale() {
		return jdbcSale;
	}

	public void setJdbcSale(JdbcTemplate jdbcSale) {
		this.jdbcSale = jdbcSale;
	}

}
