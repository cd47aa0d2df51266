/*
 * Changes the default dialect for LIKE values, which are backslash-escaped and paired with an
 * ESCAPE clause. String columns get upper() index expressions, indexes get a NOT NULL postfix, and
 * many numeric types map to NUMBER. Configured hints are inserted right after SELECT, and setup
 * SQL comes from oracle.* resources.
 */
package com.melvitro.dto.specializer;

import com.lanbelor.exception.info.DTOSQLQueryIdent;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.dto.susi.DtoDSService;
import com.melvitro.dto.util.EscapeStringHolder;

public class OracleSpecializer extends DefaultSpecializer {

	public OracleSpecializer(DtoDSService dsCfg){
		super(dsCfg);
	}
	
	/**
	 * Only LIKE values change: backslashes are doubled first, then % and _ each get a leading
	 * backslash, so 50%_off becomes 50\%\_off.
	 */
	public EscapeStringHolder escapeShitChars(EscapeStringHolder value,	boolean isLike) {
	  if (isLike){
		  value = replaceChar(value, "\\", "\\\\");
		  value = replaceChar(value, "%", "\\%");
		  value = replaceChar(value, "_", "\\_");
	  }
	  return value;
	}

	/**
	 * Must go with a LIKE value escaped by escapeShitChars so the backslashes added there are read
	 * as escapes.
	 */
	public String getEscapeChar(boolean isLike) {
		if (isLike){
			return " ESCAPE '\\'";
		} else {
			return "";
		}
	}

	/**
	 * Behaves like the default, so the streaming flag has no effect.
	 */
	public int getSqlFetchSize(int dtoFetchSize, boolean streaming) {
		return dtoFetchSize;
	}
	
	/**
	 * Foreign-key columns, lengths below 1 and null types keep the plain name. A type containing
	 * java.lang.String in any case gets an upper() expression: ("java.lang.String", 40, "NAME",
	 * false) gives " upper (NAME) ".
	 */
	public String toUpperIndex(String jType, int len, String colname, boolean isForeign) {
		if(len < 1 || jType == null || isForeign){
			return colname;
		} else {
			jType = jType.toUpperCase();
			// only String columns get an upper index
			if (jType.indexOf("JAVA.LANG.STRING") != -1){
				return " upper ("+colname+") ";
			} else {
			  return colname;
			}
		}
	}
	/**
	 * Writes into the caller's buffer, whereas the default adds nothing.
	 */
	public void appendIndexPostfix(StringBuffer sql) {
		sql.append(" NOT NULL ");
	}
	public String getResourceSql(String type) {
		return "com/melvitro/xds/cfg/conf/oracle."+type+".sql";
	}
	
	/**
	 * INT, DOUBLE, LONG and TINYINT also become NUMBER, beyond the default mapping.
	 */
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
	  } else if ( type.equalsIgnoreCase("INT")){
		  return "NUMBER";
	  } else if ( type.equalsIgnoreCase("DOUBLE")){
		  return "NUMBER";
	  } else if ( type.equalsIgnoreCase("LONG")){
		  return "NUMBER";
	  } else if ( type.equalsIgnoreCase("LONGTEXT")){
			return "CLOB";
	  } else if (type.equalsIgnoreCase("TINYINT")){
		  return "NUMBER";
	  } else {
			return type;
	  }
	}
	
	/**
	 * Puts the hint directly after SELECT, whereas MySqlSpecializer places it before WHERE.
	 */
	public StringBuffer hintAfterSelect(StringBuffer sb, DTOSQLQueryIdent ident, STL stl) {
		String hint = getHint(ident, stl);
		if(hint != null){
			sb.append(hint);
		}
		return sb;
	}
}
