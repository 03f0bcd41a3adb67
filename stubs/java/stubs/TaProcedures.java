package stubs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;
import org.h2.value.DataType;

/**
 * Stand-in for the TA system's procedure pckg_custasset.proc_get_hisfasset (see ta.sql). H2 reads
 * OUT parameter i of "{call f(?,?,?)}" from column i of the returned row: column 2 is the status
 * ("0" when the customer exists, "1" otherwise) and column 3 the cursor of the customer's asset
 * rows from ta.tcustasset.
 */
public class TaProcedures {

	public static ResultSet getHisfasset(Connection conn, Integer customerId, String status, Object cursor)
			throws Exception {
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("L_CUSTOMERID", Types.INTEGER, 10, 0);
		result.addColumn("C_STATUS", Types.VARCHAR, 1, 0);
		result.addColumn("CUR_ASSET", DataType.TYPE_RESULT_SET, 0, 0);
		if (conn.getMetaData().getURL().equals("jdbc:columnlist:connection")) {
			return result;
		}
		PreparedStatement count = conn.prepareStatement("select count(*) from ta.tacustomer where customerid = ?");
		count.setObject(1, customerId);
		ResultSet rs = count.executeQuery();
		rs.next();
		boolean exists = rs.getInt(1) > 0;
		PreparedStatement assets = conn
				.prepareStatement("select * from ta.tcustasset where customerid = ? order by fundcode");
		assets.setObject(1, customerId);
		result.addRow(customerId, exists ? "0" : "1", assets.executeQuery());
		return result;
	}
}
