/*
 * Holds one connection taken from a DataSource looked up by its JNDI name. Auto commit is off, so
 * the caller's statements only take effect when the caller calls commit. The caller then ends the
 * work with commit or rollback and closes the connection with closeDBConnection.
 */
package com.lanbelor.uk.pds.client;

import com.lanbelor.translog.log.msg.STL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * One connection (no auto commit) of the data source with this JNDI name.
 */
public class DatabaseClient {

	private final STL stl;
	private final Connection connection;

	public DatabaseClient(String datasource, STL stl) throws NamingException, SQLException {
		this.stl = stl;
		InitialContext ctx = new InitialContext();
		try {
			stl.debug("opening connection of data source " + datasource);
			// The naming context is closed in the finally block whether or not the lookup
			// succeeds.
			this.connection = ((DataSource) ctx.lookup(datasource)).getConnection();
		} finally {
			ctx.close();
		}
		// With auto commit off, statements run through createPreparedStatement stay in one
		// transaction until commit or rollback is called.
		this.connection.setAutoCommit(false);
	}

	public PreparedStatement createPreparedStatement(String sql) throws SQLException {
		stl.trace("preparing statement " + sql);
		return connection.prepareStatement(sql);
	}

	public void commit() throws SQLException {
		connection.commit();
	}

	public void rollback() throws SQLException {
		connection.rollback();
	}

	public void closeDBConnection() throws SQLException {
		connection.close();
	}
}
