/*
 * Keeps the default ALTER TABLE text and other.* resource path, and its type mapping gives the
 * same results as the default. It passes null catalog and schema to metadata lookups, reports no
 * upper-casing and turns full-text indexes on.
 */
package com.melvitro.dto.specializer;

import com.melvitro.dto.susi.DtoDSService;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OneDollarSpecializer extends DefaultSpecializer {

	public OneDollarSpecializer(DtoDSService dsCfg) {
		super(dsCfg);
	}
	/**
	 * With null catalog and schema, JDBC does not narrow the search by them, so a table of any
	 * schema with this name matches.
	 */
	public ResultSet getTables(String tableName, DatabaseMetaData metadata) throws SQLException {
		return metadata.getTables(null, null, tableName, null);
	}

	public ResultSet getIndexInfo(String tableName, DatabaseMetaData metadata) throws SQLException {
		return metadata.getIndexInfo(null, null, tableName, false, true);
	}
	public ResultSet getColumns(final String tableName, final String column, final DatabaseMetaData metadata) throws SQLException {
		return metadata.getColumns(null, null, tableName, column);
	}
	/**
	 * Returns false for every column type, null included.
	 */
	public boolean useUpper(final String columnType){
		return false;
	}
	public boolean useFullTextIndexes() {
		return true;
	}
	public String getDBColumnTypeFor(String type) {
	  if( type.equalsIgnoreCase("varchar")){
			return "varchar2";
	  } else if( type.equalsIgnoreCase("char")){
			return "varchar2";
	  } else if ( type.equalsIgnoreCase("TIME")){
			return "TIMESTAMP";
	  } else if ( type.equalsIgnoreCase("DATE")){
		  return "TIMESTAMP";
	  } else if ( type.equalsIgnoreCase("INTEGER")){
		  return "NUMBER";
	  } else if ( type.equalsIgnoreCase("LONGTEXT")){
			return "CLOB";
	  } else {
			return type;
	  }
	}
}
