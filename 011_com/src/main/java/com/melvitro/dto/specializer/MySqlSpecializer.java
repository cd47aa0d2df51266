/*
 * Changes the default dialect with backslash escaping of LIKE wildcards and backslashes, streamed
 * fetching, a host-stripped user name, full-text indexes and configured hints placed before WHERE.
 * Setup SQL comes from mysql.* resources, and getEscapeChar stays empty, so no ESCAPE clause is
 * added.
 */
package com.melvitro.dto.specializer;

import com.lanbelor.exception.info.DTOSQLQueryIdent;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.susi.DtoDSService;
import com.melvitro.dto.util.EscapeStringHolder;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class MySqlSpecializer extends DefaultSpecializer {

	public MySqlSpecializer(DtoDSService dsCfg){
		super(dsCfg);
	}
	
	/**
	 * Backslashes are replaced first so the ones added before % and _ are not doubled again. In
	 * LIKE mode each backslash becomes four backslashes, otherwise two; for LIKE, a_b% becomes
	 * a\_b\%.
	 */
	public EscapeStringHolder escapeShitChars(EscapeStringHolder value, boolean isLike) {
	  if (isLike){
		  value = replaceChar(value, "\\", "\\\\\\\\");
		  value = replaceChar(value, "%", "\\%");
		  value = replaceChar(value, "_", "\\_");
	  } else {
		  value = replaceChar(value, "\\", "\\\\");
	  }
	  return value;
	}
	
	public int getSqlFetchSize(int dtoFetchSize, boolean streaming) {
		if (streaming){
			// Integer.MIN_VALUE makes the MySQL driver stream the results
			return Integer.MIN_VALUE; 
		} else {
			return dtoFetchSize;
		}
	}
	
	public String getResourceSql(String type) {
		return "com/melvitro/xds/cfg/conf/mysql."+type+".sql";
	}
	
	/**
	 * Everything from the first @ is cut off, so app@localhost gives app; a null user name throws
	 * NullPointerException.
	 */
	public String getDatabaseUserName(DatabaseMetaData metad) throws SQLException {
		String val = metad.getUserName();
		int index = val.indexOf("@");
		if (index == -1){
			return val;
		} else {
			return val.substring(0,index);
		}
	}
	
	public boolean useFullTextIndexes() {
		return true;
	}
	
	public boolean useUpper(String columnType){
		return false;
	}

	/**
	 * LONG becomes BIGINT and BLOB becomes LONGBLOB, and varchar2 input maps back to VARCHAR.
	 */
	public String getDBColumnTypeFor(String type) {
	  if( type.equalsIgnoreCase("varchar2")){
			return "VARCHAR";
	  } else if( type.equalsIgnoreCase("TIME")){
			return "DATETIME";
	  } else if ( type.equalsIgnoreCase("DATE")){
			return "DATETIME";
		} else if ( type.equalsIgnoreCase("LONGTEXT")){
			return "LONGTEXT";
	  } else	if ( type.equalsIgnoreCase("BLOB")){
			return "LONGBLOB";
	  } else 	if ( type.equalsIgnoreCase("LONG")){
			return "BIGINT";
	  }else {
			return type;
	  }
	}
	
	/**
	 * The space-padded hint goes at the buffer's current end, and nothing is added when no active
	 * hint exists.
	 */
	public StringBuffer hintBeforeWhere(StringBuffer sb, DTOSQLQueryIdent ident, STL stl) {
		String hint = getHint(ident, stl);
		if(hint != null){
			sb.append(hint);
		}
		return sb;
	}
}
