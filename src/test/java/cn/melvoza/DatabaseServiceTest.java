/*
 * Exercises the database service bean against a live schema: paged and full queries, single-row
 * and count reads, updates with duplicate-key and error handling, all-or-nothing batches, stored
 * procedures in two parameter styles, and asynchronous calls whose results are fetched by token
 * through AsyncHandleHelper. Twelve DBT rows are seeded once before all tests, and the count
 * assertions assume no other rows share that class.
 */
package cn.melvoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.melvoza.soa.api.database.DatabaseService;
import cn.melvoza.soa.api.model.BatchUpdateObject;
import cn.melvoza.soa.api.model.ProcObject;
import cn.melvoza.util.AsyncHandleHelper;
import cn.melvoza.util.BaseException;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseServiceTest extends PlatformTestBase {
	private static DatabaseService db;

	@BeforeClass
	public static void fill() throws Exception {
		db = bean("databaseService", DatabaseService.class);
		// Items ITEM01 to ITEM12 with values v1 to v12; the zero padding keeps text order equal to
		// numeric order, which the paged assertions rely on.
		for (int i = 1; i <= 12; i++) {
			db.update("insert into twebparameter(C_CLASS, C_ITEM, C_VALUE) values (?,?,?)",
					new Object[] { "DBT", "ITEM" + (i < 10 ? "0" + i : "" + i), "v" + i });
		}
	}

	/**
	 * Ordering by item keeps pages stable between calls.
	 */
	private static final String ITEMS = "select C_ITEM from twebparameter where C_CLASS = ? order by C_ITEM";

	@Test
	public void queriesPageCountAndReadOneRow() throws Exception {
		// The two numbers are page size 5, then page 2, as the assertions show: rows six to ten,
		// starting at ITEM06.
		List<Map<String, Object>> page2 = db.query(ITEMS, new Object[] { "DBT" }, 5, 2);
		assertEquals(5, page2.size());
		assertEquals("ITEM06", page2.get(0).get("C_ITEM"));
		assertEquals(12, db.query(ITEMS, new Object[] { "DBT" }).size());
		assertEquals("v3", db.queryForMap("select C_VALUE from twebparameter where C_ITEM = ?", new Object[] { "ITEM03" })
				.get("C_VALUE"));
		// No matching row gives null, not an empty map.
		assertNull(db.queryForMap(ITEMS, new Object[] { "NONE" }));
		assertEquals(12, db.queryForInt("select count(*) from twebparameter where C_CLASS = ?", new Object[] { "DBT" }));
		assertEquals(12, db.getRecordCount(ITEMS, new Object[] { "DBT" }));
		assertEquals("sale", db.getDataSource());
		try {
			// A page size of 5001 is refused with error code 600002.
			db.query(ITEMS, new Object[] { "DBT" }, 5001, 1);
			fail();
		} catch (BaseException e) {
			assertEquals("600002", e.getErrcode());
		}
	}

	@Test
	public void duplicateKeyReturnsMinusOneAndOtherErrorsThrow() throws Exception {
		String insert = "insert into TCOMDICT(L_IDNO, VC_FIELDNAME) values (?, ?)";
		assertEquals(1, db.update(insert, new Object[] { 801, "A" }));
		// A second insert with the same L_IDNO returns -1 instead of throwing, while an error such
		// as a missing table below throws with 200006.
		assertEquals(-1, db.update(insert, new Object[] { 801, "B" }));
		try {
			db.update("update no_such_table set x = 1", null);
			fail();
		} catch (BaseException e) {
			assertEquals("200006", e.getErrcode());
		}
	}

	@Test
	public void batchUpdateIsAllOrNothing() throws Exception {
		String insert = "insert into TCOMDICT(L_IDNO, VC_FIELDNAME) values (?, ?)";
		int[] counts = db.batchUpdate(Arrays.asList(new BatchUpdateObject(insert, new Object[] { 901, "A" }),
				new BatchUpdateObject(insert, new Object[] { 902, "B" })));
		// Only the total of the per-statement counts is checked.
		assertEquals(2, counts[0] + counts[1]);
		try {
			// The second statement fails, so the whole batch throws 200006, and the count below
			// proves the first insert, 903, was rolled back.
			db.batchUpdate(Arrays.asList(new BatchUpdateObject(insert, new Object[] { 903, "C" }),
					new BatchUpdateObject("insert into no_such_table values (1)", null)));
			fail();
		} catch (BaseException e) {
			assertEquals("200006", e.getErrcode());
		}
		assertEquals(0, db.queryForInt("select count(*) from TCOMDICT where L_IDNO = 903", null));
	}

	@Test
	public void executesProcedureWithBothParameterForms() throws Exception {
		// Seeds customer 8001 with one asset row for fund F02, which the procedure's cursor should
		// return.
		db.update("insert into ta.tacustomer(customerid, certificateno, vc_custno) values (8001, 'C8001', 'V8001')", null);
		db.update("insert into ta.tcustasset(customerid, fundcode, shares, asset) values (8001, 'F02', 3, 4)", null);
		// Legacy style: inputs via addInParam, outputs via addOutParamType, in placeholder order;
		// executeProc returns only the outputs, here a status string and the cursor's rows as a
		// list of maps.
		ProcObject legacy = new ProcObject();
		legacy.setSql("{call pckg_custasset.proc_get_hisfasset(?,?,?)}");
		legacy.addInParam(Types.INTEGER, 8001);
		legacy.addOutParamType(Types.VARCHAR);
		legacy.addOutParamType(ProcObject.ORACLE_TYPE_CURSOR);
		List<Object> out = db.executeProc(legacy);
		assertEquals("0", out.get(0));
		assertEquals("F02", ((Map<?, ?>) ((List<?>) out.get(1)).get(0)).get("FUNDCODE"));

		ProcObject params = new ProcObject();
		params.setSql(legacy.getSql());
		// Unified style: addParam with a mode flag, 0 for the input and 1 for each output, whose
		// value is null.
		params.addParam(Types.INTEGER, 8002, 0);
		params.addParam(Types.VARCHAR, null, 1);
		params.addParam(ProcObject.ORACLE_TYPE_CURSOR, null, 1);
		out = db.executeProc(params);
		// Customer 8002 has no rows, so the status is "1" and the cursor comes back as an empty
		// list, not null.
		assertEquals("1", out.get(0));
		assertEquals(0, ((List<?>) out.get(1)).size());
	}

	@Test
	public void asyncInvokeLeavesResultInRedis() throws Exception {
		// Returns a token at once; AsyncHandleHelper.get then fetches the result stored under it,
		// here the twelve-row list.
		String token = db.AsyncDatabaseInvoke("query", ITEMS, new Object[] { "DBT" });
		assertEquals(12, ((List<?>) AsyncHandleHelper.get(token, 10, 1)).size());
		token = db.AsyncDatabaseInvoke("query", ITEMS, new Object[] { "DBT" }, 5, 2);
		assertEquals("ITEM06", ((Map<?, ?>) ((List<?>) AsyncHandleHelper.get(token, 10, 1)).get(0)).get("C_ITEM"));
		// An unknown method name still returns a token; the failure shows only on fetch, as an
		// exception whose message names the method.
		token = db.AsyncDatabaseInvoke("noSuchMethod", "x");
		try {
			AsyncHandleHelper.get(token, 10, 1);
			fail();
		} catch (Exception e) {
			assertEquals(true, e.getMessage().contains("noSuchMethod"));
		}
	}
}
