/*
 * Fills the communication dictionary and parameter tables, then initialises the shared Tcomformat
 * singleton and drives its trans and query calls. TCOMDICT defines each field's name, type and
 * explanation. TCOMFORMAT gives each HS_TRANSACTION function a fixed-width layout under flags 0
 * and 1, and TQUERYCOMFORMAT does the same for HS_QUERY head and row fields. Maps are packed into
 * fixed-width text and passed to the backService bean. The tests treat that bean as an echo, so
 * each reply parses back the values just written.
 */
package cn.melvoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.melvoza.soa.api.model.TransAgent;
import cn.melvoza.trade.util.BackService;
import cn.melvoza.util.Tcomformat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class TcomformatTest extends PlatformTestBase {
	private static Tcomformat tcom;

	/**
	 * The type letter decides how a reply value is read back: "F" gives a Double and "I" an
	 * Integer, as the AMOUNT and QTY assertions show. The explanation is returned under the field
	 * name plus "_desc".
	 */
	private static void dict(int id, String name, String type, String explain) {
		jdbc().update("insert into TCOMDICT(L_IDNO, VC_FIELDNAME, C_FIELDTYPE, VC_EXPLAIN) values (?,?,?,?)", id, name,
				type, explain);
	}

	/**
	 * The version VER320 written into each row is the value that appears as PROJECTNAME in the
	 * init map.
	 */
	private static void trans(String function, String flag, int no, int id, int len, int declen) {
		jdbc().update("insert into TCOMFORMAT(VC_SERVICENAME, C_FUNCTIONNO, VC_VERSION, C_FLAG, L_NO, L_IDNO, L_LEN, L_DECLEN)"
				+ " values ('HS_TRANSACTION', ?, 'VER320', ?, ?, ?, ?, ?)", function, flag, no, id, len, declen);
	}

	private static void query(String flag, String packflag, int no, String name, String type, int len) {
		jdbc().update("insert into TQUERYCOMFORMAT(VC_SERVICENAME, C_FUNCTIONNO, C_FLAG, C_PACKFLAG, L_NO, VC_FIELDNAME,"
				+ " C_FIELDTYPE, L_LEN, L_DECLEN, VC_EXPLAIN) values ('HS_QUERY', 'Q01', ?, ?, ?, ?, ?, ?, 0, ?)", flag,
				packflag, no, name, type, len, name);
	}

	@BeforeClass
	public static void layouts() {
		dict(5001, "CUSTNAME", "C", "客户名称");
		dict(5002, "AMOUNT", "F", "金额");
		dict(5003, "QTY", "I", "数量");
		dict(5004, "FLAG", "C", "标志");
		dict(5005, "ERRNO", "C", "错误号");
		dict(5006, "CAUSE", "C", "原因");
		dict(5007, "NOTE", "C", "备注");
		// Both flags get the same layout, so echoed request text parses field for field with the
		// reply layout. T01 is 8+10+4 = 22 characters wide.
		for (String flag : new String[] { "0", "1" }) {
			trans("T01", flag, 1, 5001, 8, 0);
			trans("T01", flag, 2, 5002, 10, 2);
			trans("T01", flag, 3, 5003, 4, 0);
			trans("T02", flag, 1, 5004, 1, 0);
			trans("T02", flag, 2, 5005, 4, 0);
			trans("T02", flag, 3, 5006, 46, 0);
			trans("T03", flag, 1, 5007, 1000, 0);
		}
		// Under flag 0 the head count is followed by ROW1 and ROW2. Under flag 1 the head count is
		// followed by repeated CODE rows of 4, so the echo of "AAAA" and "BBBB" reads as two rows.
		query("0", "1", 1, "L_RETURNRECORDNUM", "I", 3);
		query("0", "1", 2, "ROW1", "C", 4);
		query("0", "1", 3, "ROW2", "C", 4);
		query("1", "1", 1, "L_RETURNRECORDNUM", "I", 3);
		query("1", "0", 1, "CODE", "C", 4);
		jdbc().update("insert into TSYSPARAMETER(C_CLASS, C_ITEM, C_VALUE) values ('SALE', 'SYS_Operator', 'OP9')");
		jdbc().update("insert into twebparameter(C_CLASS, C_ITEM, C_VALUE) values ('WEB', 'TITLE', 'Fund')");
		tcom = Tcomformat.getTcomformat();
		// initial() runs only after every layout and parameter row above is in place; the tests
		// rely on it seeing them.
		tcom.initial();
	}

	@Test
	public void parametersAndInitMaps() {
		assertEquals("Fund", tcom.getParameter("WEB", "TITLE"));
		assertEquals("OP9", tcom.getParameter("SYS_Operator"));
		// The third argument is returned when no row holds the item.
		assertEquals("none", tcom.getParameter("WEB", "MISSING", "none"));
		Map<String, String> init = tcom.getTransInitMap("T01");
		assertEquals("OP9", init.get("OPERATORNO"));
		// No row inserted here holds NETNO; the expected "0001" comes from elsewhere.
		assertEquals("0001", init.get("NETNO"));
		assertEquals("VER320", init.get("PROJECTNAME"));
		assertEquals("Q01", tcom.getQueryInitMap("Q01").get("C_FUNCTIONNO"));
	}

	@Test
	public void transWritesRequestAndReadsReply() throws Exception {
		TransAgent agent = new TransAgent("T01");
		agent.getReqMap().putAll(tcom.getTransInitMap("T01"));
		// Position 1 of the T01 layout is dictionary field 5001, so this sets CUSTNAME. "张三" is 4
		// bytes in GBK and fits the width of 8.
		agent.setParameter(1, "张三");
		// Following the padding rules tested below, -12.5 with 2 decimals is written as -1250 and
		// zero-padded to a width of 10 ("00000-1250"), then read back as -12.5.
		agent.getReqMap().put("AMOUNT", "-12.5");
		agent.getReqMap().put("QTY", "7");
		Map<?, ?> reply = tcom.trans(agent.getReqMap());
		assertEquals("张三", reply.get("CUSTNAME"));
		assertEquals(-12.5, (Double) reply.get("AMOUNT"), 0.0001);
		assertEquals(7, reply.get("QTY"));
		assertEquals("金额", reply.get("AMOUNT_desc"));
	}

	@Test
	public void transReadsErrorReplyAndRefusesUnknownFunction() throws Exception {
		Map<Object, Object> data = new HashMap<Object, Object>(tcom.getTransInitMap("T02"));
		data.put("FLAG", "1");
		data.put("ERRNO", "E042");
		data.put("CAUSE", "余额不足");
		Map<?, ?> reply = tcom.trans(data);
		// FLAG 1 comes back as FAILFLAG, ERRNO as ERRCODE and CAUSE as ERRMSG.
		assertEquals("1", reply.get("FAILFLAG"));
		assertEquals("E042", reply.get("ERRCODE"));
		assertEquals("余额不足", reply.get("ERRMSG"));
		try {
			// T99 has no layout rows, so trans throws "没有对应的通讯字典" ("no matching communication
			// dictionary").
			tcom.trans(tcom.getTransInitMap("T99"));
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("没有对应的通讯字典"));
		}
	}

	@Test
	public void slowCallWithLongMultibyteTextStillAnswers() throws Exception {
		final BackService echo = bean("backService", BackService.class);
		// The wrapper delays each call by more than one second before echoing.
		tcom.setBackService(new BackService() {
			public byte[] execute(String utcTime, String serviceName, String in) throws Exception {
				Thread.sleep(1100);
				return echo.execute(utcTime, serviceName, in);
			}
		});
		try {
			StringBuilder note = new StringBuilder();
			// 500 copies of '备' are 1000 bytes in GBK, exactly the width of NOTE.
			for (int i = 0; i < 500; i++) {
				note.append('备');
			}
			Map<Object, Object> data = new HashMap<Object, Object>(tcom.getTransInitMap("T03"));
			data.put("NOTE", note.toString());
			assertEquals(note.toString(), tcom.trans(data).get("NOTE"));
		} finally {
			// tcom is shared by every test in the class, so the echo back end is put back even if
			// the test fails.
			tcom.setBackService(echo);
		}
	}

	@Test
	public void queryReadsHeadAndRows() throws Exception {
		Map<Object, Object> data = new HashMap<Object, Object>(tcom.getQueryInitMap("Q01"));
		data.put("L_RETURNRECORDNUM", "2");
		data.put("ROW1", "AAAA");
		data.put("ROW2", "BBBB");
		Map<Object, Object> result = tcom.query(data);
		List<?> rows = (List<?>) result.get("rows");
		assertEquals(2, rows.size());
		assertEquals("BBBB", ((Map<?, ?>) rows.get(1)).get("CODE"));
		// The mock input reads as a head count "3  " of width 3, then three rows of 4: XXXX, YYYY,
		// ZZZZ.
		Map<?, ?> mock = tcom.getMockQueryResult("HS_QUERY", "Q01", "3  XXXXYYYYZZZZ".getBytes("GBK"));
		assertEquals(3, ((List<?>) mock.get("rows")).size());
	}

	@Test
	public void paddingRules() throws Exception {
		// 19 with 2 decimals becomes 1900 and is zero-padded to 5: "01900". Likewise -1.5 becomes
		// -150, padded to "00-150".
		assertEquals("01900", tcom.getFixedDouble(19, 5, 2));
		assertEquals("00-150", tcom.getFixedDouble(-1.5, 6, 2));
		assertEquals("AB   ", tcom.getFixedStr("AB", 5, null));
		try {
			// Two Chinese characters take more than 3 bytes, so the text is too long ("数据超长").
			tcom.getFixedStr("张三", 3, null);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("数据超长"));
		}
		try {
			// 1000 with 2 decimals becomes 100000, which is six digits and too wide for 5.
			tcom.getFixedDouble(1000, 5, 2);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("数据超长"));
		}
	}
}
