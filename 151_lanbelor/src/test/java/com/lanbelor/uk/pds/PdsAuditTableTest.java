/*
 * Checks that DatabaseController writes audit rows through a DtoDSService data source and keeps
 * only the committed ones. The table comes from the sql/pdsaudit.sql script run on an in-memory H2
 * database. JNDI lookups are routed to that database for the time of writeRows only. The rows read
 * back are compared as pipe-joined strings.
 */
package com.lanbelor.uk.pds;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.susi.core.COBClassModelSusi;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.uk.pds.controller.DatabaseController;
import com.melvitro.dto.susi.COBClassModelDTO;
import com.melvitro.dto.susi.DtoDSService;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The audit rows of PDS requests: DatabaseController on the data source of a DtoDSService, found by
 * its JNDI name (here a JNDI stand-in answering an in-memory H2 database with the shipped table).
 */
class PdsAuditTableTest {

	/** The NHS number of the first patient the PDS stand-in ships with. */
	private static final String NHS = "9434765919";

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the connection that created the
	 * table is closed; without it the table would be gone before writeRows runs.
	 */
	private static final String URL = "jdbc:h2:mem:pdsaudit;DB_CLOSE_DELAY=-1";

	/** JNDI stand-in: every name is the H2 data source. */
	public static class H2ContextFactory implements InitialContextFactory {
		@Override
		public Context getInitialContext(Hashtable<?, ?> environment) {
			// The Context proxy answers this data source for every lookup, whatever the name, and
			// null for any other method.
			JdbcDataSource ds = new JdbcDataSource();
			ds.setURL(URL);
			return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] {Context.class},
					(proxy, method, args) -> "lookup".equals(method.getName()) ? ds : null);
		}
	}

	@TempDir
	Path dir;

	@Test
	void writesOneRowPerRequestAndRollsBack() throws Exception {
		// The table must exist before the service starts, so the script runs first over its own
		// connection.
		try (Connection c = DriverManager.getConnection(URL); InputStream in = getClass().getClassLoader().getResourceAsStream("sql/pdsaudit.sql")) {
			c.createStatement().execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// The factory is set as a system property only for writeRows and cleared in finally, so
		// later code does not keep resolving names to H2.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, H2ContextFactory.class.getName());
		try {
			writeRows();
		} finally {
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		}

		try (Connection c = DriverManager.getConnection(URL);
				ResultSet rs = c.createStatement().executeQuery("SELECT Workflow_Id, Patient_NHS_ID, Workflow_Action, Workflow_State, Patient_Returned, Exception_Message FROM audit ORDER BY Workflow_Action DESC")) {
			// Rows are sorted by Workflow_Action descending, so getpatient comes before getnhs. A
			// kept verify row would sort first, so the final assertFalse also shows the rollback
			// removed it.
			assertTrue(rs.next());
			// The test expects the non-error call to be stored as SUCCESS, with "none" in place of
			// its passed message "ignored".
			assertEquals("ctx-1|" + NHS + "|getpatient|SUCCESS|true|none", row(rs));
			assertTrue(rs.next());
			assertEquals("ctx-1|null|getnhs|FAILED|false|No match", row(rs));
			assertFalse(rs.next());
		}
	}

	private void writeRows() throws Exception {
		COBClassModelSusi.init();
		COBClassModelDTO.init();
		Path cfg = Files.writeString(dir.resolve("PdsAuditDS.xml"), "<SusiCfg key=\"PdsAuditDS\" mainCfgDir=\"011_com/src/main/resources\"><DtoDatasource key=\"DtoDS\" aliveCheckOnInit=\"false\">"
				+ "<DBDatasource key=\"PdsDB\" datasource=\"java:/PdsAuditDS\" databaseName=\"pdsaudit\"/></DtoDatasource></SusiCfg>");
		// The data source name in the configuration goes through the JNDI factory set above, so it
		// resolves to the H2 database.
		DtoDSService dto = (DtoDSService) ((SusiCfgImpl) CSAccess.deploy("PdsAuditDS", cfg.toFile(), null)).getCI("DtoDS");
		STL stl = new STL();
		dto.startService(stl);
		// The context id is set before the controller is built, and the rows expect it as
		// Workflow_Id.
		stl.contextID("ctx-1");

		DatabaseController db = new DatabaseController(dto, stl);
		db.setAuditEntry(new Date(), NHS, "getpatient", false, true, "ignored", "PDS lookup");
		db.setAuditEntry(new Date(), null, "getnhs", true, false, "No match", "PDS lookup");
		// Commits the first two rows only; the verify row after it is rolled back before the
		// close.
		db.commitConnection();
		db.setAuditEntry(new Date(), null, "verify", false, false, null, "PDS lookup");
		db.rollbackConnection();
		db.closeConnection();
	}

	private static String row(ResultSet rs) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Joins the six columns with "|". A SQL NULL comes back from getString as null, which
		// append writes as "null", as in "ctx-1|null|getnhs|FAILED|false|No match".
		for (int i = 1; i <= 6; i++) sb.append(i > 1 ? "|" : "").append(rs.getString(i));
		return sb.toString();
	}
}
