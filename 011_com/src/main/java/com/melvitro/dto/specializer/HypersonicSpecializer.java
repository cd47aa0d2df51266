/*
 * Changes the default dialect in four ways: columns are added with ADD COLUMN and no parentheses,
 * metadata lookups pass null catalog and schema, the isolation level is never set, and setup SQL
 * comes from hsql.* resources.
 */
package com.melvitro.dto.specializer;

import com.melvitro.dto.susi.DtoDSService;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class HypersonicSpecializer extends DefaultSpecializer {
	public HypersonicSpecializer(DtoDSService dsCfg){
		super(dsCfg);
	}
	public String createAlterTable(String tableName, String sqlAlter) {
		return "ALTER TABLE " + tableName + " ADD COLUMN " + sqlAlter;
	}
	public ResultSet getTables(String tableName, DatabaseMetaData metadata) throws SQLException {
		return metadata.getTables(null, null, tableName, null);
	}
	public ResultSet getIndexInfo(String tableName, DatabaseMetaData metadata) throws SQLException {
		return metadata.getIndexInfo(null, null, tableName, false, true);
	}
	public ResultSet getColumns(String tableName, String column, DatabaseMetaData metadata) throws SQLException {
		return metadata.getColumns(null, null, tableName, column);
	}
	/**
	 * The body is empty, so the connection keeps whatever isolation level it already has.
	 */
	public void setTransactionIsolation(	Connection connection, int isolation) throws SQLException {
	}
	public String getResourceSql(final String type) {
		return "com/melvitro/xds/cfg/conf/hsql."+type+".sql";
	}
	/**
	 * Unlike the default mapping, char stays char and varchar and INTEGER pass through unchanged;
	 * BLOB becomes VARBINARY.
	 */
	public String getDBColumnTypeFor(String type) {
	  if( type.equalsIgnoreCase("BLOB")){
			return "VARBINARY";
	  } else if( type.equalsIgnoreCase("char")){
			return "char";
	  } else if ( type.equalsIgnoreCase("TIME")){
			return "TIMESTAMP";
	  } else if ( type.equalsIgnoreCase("DATE")){
			return "TIMESTAMP";
	  } else if ( type.equalsIgnoreCase("LONGTEXT")){
			return "LONGVARCHAR";
	  } else {
			return type;
	  }
	}
}
