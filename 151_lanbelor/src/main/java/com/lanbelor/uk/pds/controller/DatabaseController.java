package com.lanbelor.uk.pds.controller;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentSQL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.uk.pds.client.DatabaseClient;
import com.melvitro.dto.susi.DtoDSService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import javax.naming.NamingException;

/**
 * Wraps one DatabaseClient per instance, and every failure is also recorded on the STL transaction
 * log. Nothing here commits, so the caller ends the transaction with commitConnection or
 * rollbackConnection and then calls closeConnection.
 */
public class DatabaseController {
	
	private STL stl;
	private DatabaseClient dsDbConnection;

	/**
	 * Class constructor to initiate TransLog and Connection to Datasource
	 * @param dto
	 * @param stl
	 * @throws NamingException 
	 * @throws SQLException 
	 */
	public DatabaseController(DtoDSService dto, STL stl) throws NamingException, SQLException {
		this.stl = stl;
		// The client is created eagerly, and its NamingException or SQLException reaches the
		// caller, so no controller exists without a client.
		this.dsDbConnection = new DatabaseClient(dto.getDatasource(), stl);
	}
	
	
	/**
	 * Insert audit entry for PDS request.
	 * @param workflowStart
	 * @param nhs
	 * @param type
	 * @param isException
	 * @param patientReturned
	 * @param exception
	 * @param auditEvent
	 * @throws SQLException 
	 */
	public void setAuditEntry(Date workflowStart, String nhs, String type, boolean isException, boolean patientReturned, String exception, String auditEvent) throws SQLException {
		// Held outside the try so the finally block can close it even when binding or execution
		// fails.
		PreparedStatement preparedStatement = null;
		// The flags are turned into strings because every column, timestamps included, is bound
		// with setString.
		String hasException= (isException ? "FAILED" : "SUCCESS");
		// The exception text is stored only for failures, and successes always store "none". A
		// failure passed a null exception binds null.
		String exceptionMsg= (isException ? exception : "none");
		String hasPatient = (patientReturned ? "true" : "false");
		
		try {
			
			preparedStatement = dsDbConnection
					.createPreparedStatement(
					"INSERT INTO audit (Workflow_Id, Workflow_Start, Workflow_End, Patient_NHS_ID, "
					+ "Workflow_Action, Workflow_State, Patient_Returned, Exception_Message, Audit_Event, Epoch_Time)"
					+ " VALUES (?,?,?,?,?,?,?,?,?,?);");
			// Workflow_Id is the STL context id, the same value used as the Patient resource id,
			// so audit rows can be matched to logged transactions.
			preparedStatement.setString(1, stl.contextID());
			preparedStatement.setString(2, workflowStart.toString());
			// Workflow_End is taken here, and Epoch_Time and the logged copy each call new Date()
			// again, so the three may differ by a few milliseconds.
			preparedStatement.setString(3, new Date().toString());
			preparedStatement.setString(4, nhs);
			preparedStatement.setString(5, type);
			preparedStatement.setString(6, hasException);
			preparedStatement.setString(7, hasPatient);
			preparedStatement.setString(8, exceptionMsg);
			preparedStatement.setString(9, auditEvent);
			// Epoch_Time is milliseconds since the epoch, written as a decimal string.
			preparedStatement.setString(10, Long.toString(new Date().getTime()));
			
			// Logged before executeUpdate, so the statement text still reaches the log when the
			// insert fails. Values are joined without quoting and are for reading only.
			logSql("INSERT INTO audit (Workflow_Id, Workflow_Start, Workflow_End, Patient_NHS_ID, Workflow_Action, Workflow_State, Patient_Returned, Exception_Message, Audit_Event, Epoch_Time) VALUES (" +
							stl.contextID() + "," +
							workflowStart.toString() + "," +
							new Date().toString() + "," +
							nhs + "," +
							type + "," +
							hasException + "," +
							patientReturned + "," +
							exceptionMsg + "," +
							auditEvent + "," +
							Long.toString(new Date().getTime()) +
							");", stl);
			preparedStatement.executeUpdate();
		} catch (SQLException e) {
			// Logged twice, as a message and as an exception entry, then rethrown so the caller
			// can decide on rollback.
			stl.error(e.getMessage());
			stl.addException(STLLevel.ERROR, new STLException(e));
			throw e;
		} finally {
			closePsResource(preparedStatement);
		}
	}
	
	
	/**
	 * Close PreparedStatement resources - checks if null
	 * @param preparedStatement
	 */
	private void closePsResource(PreparedStatement preparedStatement) {
		if(preparedStatement != null) {
			stl.trace("closing preparedStatement resource");
			try {
				preparedStatement.close();
			} catch (SQLException e) {
				stl.error("preparedStatement cannot be closed! - " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Close ResultSet resources - checks if null
	 * @param rs
	 */
	private void closeRsResource(ResultSet rs) {
		if(rs != null) {
			stl.trace("closing resultSet resource");
			try {
				rs.close();
			} catch (SQLException e) {
				stl.error("resultSet cannot be closed! - " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Into execution flow to allow closing of connection.
	 * @throws SQLException
	 */
	public void closeConnection() throws SQLException {
		try {
			dsDbConnection.closeDBConnection();
		} catch (SQLException e) {
			stl.addException(STLLevel.ERROR, new STLException(e));
			throw e;
		}
		
	}
	
	/**
	 * Into execution flow to allow committing of connection.
	 * @throws SQLException
	 */
	public void commitConnection() throws SQLException {
		try {
			dsDbConnection.commit();
		} catch (SQLException e) {
			stl.addException(STLLevel.ERROR, new STLException(e));
			throw e;
		}
	}
	
	/**
	 * Into execution flow to allow commit rollback of connection.
	 * @throws SQLException
	 */
	public void rollbackConnection() throws SQLException {
		try {
			dsDbConnection.rollback();
		} catch (SQLException e) {
			stl.addException(STLLevel.ERROR, new STLException(e));
			throw e;
		}
	}
	
	
	/**
	 * Append the dynamic sql string to STL for emphasis
	 * @param sql
	 * @param stl
	 */
	private void logSql(String sql, STL stl) {
		stl.addContent(STLLevel.DEBUG, new STLContentSQL(sql, "SqlStatement"));
	}

}
