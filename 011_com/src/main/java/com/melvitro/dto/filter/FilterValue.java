/*
 * Represents one filter condition, made of a field index, an operator and a value, and turns it
 * into pieces of SQL. The constructor rewrites wildcard strings into internal like operators.
 * escapeValue then escapes the string through the group's data-source configuration and turns
 * those operators into plain like with % added. getColumnDBName picks the column expression and
 * may uppercase the value. After that, setValueToStmt binds the value to a prepared statement, or
 * getValueForInnerSql renders it as literal SQL text. getColumnDBName can change value, so it must
 * run before the value is bound or rendered for it to match an UPPER(...) column.
 */
package com.melvitro.dto.filter;

import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.cldto.base.shared.DtoDcmTag;
import com.melvitro.dto.base.DTOBaseHandle;
import com.melvitro.dto.db.DtoStatement;
import com.melvitro.dto.susi.DtoDSService;
import com.melvitro.dto.util.EscapeStringHolder;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FilterValue implements Serializable {
	
	
	private static final long serialVersionUID = -5502531456562806925L;
		
		public static final String EQUAL_OPERATOR = "=";
		/**
		 * setValueToStmt binds nothing for IN and IS, and escapeValue skips escaping for IN.
		 */
		public static final String IN_OPERATOR = "IN";	
		public static final String IS_OPERATOR = "IS";	
		public static final String LIKE_OPERATOR = "like";
		/**
		 * likeS, likeE and likeQM are internal markers; addStringWildCards always replaces them
		 * with like.
		 */
		public static final String LIKE_OPERATOR_START = "likeS";
		public static final String LIKE_OPERATOR_END = "likeE";
		public static  final String LIKE_OPERATOR_QM = "likeQM";
		public static final String SMALLER_OPERATOR = "<";
		public static final String GREATER_OPERATOR = ">";		
		public static final String SMALLER_EQUAL_OPERATOR = "<=";
		public static final String GREATER_EQUAL_OPERATOR = ">=";
		public static final String UNEQUALS_OPERATOR = "!=";		
		
	private boolean useUpper = true;
	private boolean isInnerSQL = false;
	private boolean isLikeFilterValue = false;	
	/**
	 * Transient, so a deserialized FilterValue has no holder, and the String branches below then
	 * treat its value as not escaped.
	 */
	private transient EscapeStringHolder escapeStringHolder = null;
	
	/**
	 * Index passed to the handler's getFieldDef; it stays -1 until set.
	 */
	private int field = -1;
	private String operator = EQUAL_OPERATOR;
	private Object value = null;
	private DTOBaseHandle handle = null;
	
	private static Logger sysLog = LogManager.getLogger(FilterValue.class);
		
	public FilterValue (int field, String operator, Object value) {		
		_init(field, operator, value, false, null);
	}
	
	public FilterValue (int field, String operator, Object value, boolean isInnerSQL) {		
		_init(field, operator, value, isInnerSQL, null);
	}

	public FilterValue (int field, String operator, Object value, DTOBaseHandle handle) {		
		_init(field, operator, value, false, handle);
	}
	
	public FilterValue (int field, String operator, Object value, boolean isInnerSQL, DTOBaseHandle handle) {		
		_init(field, operator, value, isInnerSQL, handle);
	}	
	
	public boolean isInnerSelect() {
		return this.isInnerSQL;
	}
	
	private void _init (int field, String operator, Object value, boolean isInnerSQL, DTOBaseHandle handle) {
		this.isInnerSQL = isInnerSQL;
		this.setField(field);
		this.handle = handle;
		this.setOperator(operator);
		this.setValue(value);
		// Only String values are inspected, and only after setValue. A string without ? or * keeps
		// its original, untrimmed form.
		if (value instanceof String) {
			String val = ((String) value).trim();
			// Example: 'a?c' becomes 'aQ-#-Mc' with likeQM. A star check below still overrides the
			// operator, so 'a?*' ends as likeE with 'aQ-#-M'.
			if (val.indexOf("?") != -1) {
				// '?' wird durch einen Marker ersetzt, gefiltert wird dann mit like
				this.operator = LIKE_OPERATOR_QM;
				val = val.replaceAll("\\?", "Q-#-M");
				this.value = val;
			}
			// Example: '*abc*' gives like with 'abc'. A lone '*' passes both tests and gives like
			// with an empty value.
			if (val.startsWith("*") && val.endsWith("*")) {
				this.operator = LIKE_OPERATOR; 
				if (val.length() == 1)
					this.value = "";
				else
					this.value = val.substring(1, val.length() - 1);

			} else if (val.startsWith("*")) {
				this.operator = LIKE_OPERATOR_START; 
				if (val.length() == 1)
					this.value = "";
				else				
					this.value = val.substring(1, val.length());
			} else if (val.endsWith("*")) {
				this.operator = LIKE_OPERATOR_END; 
				if (val.length() == 1)
					this.value = "";
				else				
					this.value = val.substring(0, val.length() - 1);
			}
		}
		
		// Runs after the rewrites so it sees the final operator; likeQM does not count as a like
		// value.
		setIsLikeValue();
	}
	
	/**
	 * Expects the constructor's rewrites to be done. IN lists and non-String values only go
	 * through addStringWildCards, which is a no-op for non-Strings. Strings are escaped first and
	 * get their % wildcards afterwards, so the inserted % never passes through escapeShitChars.
	 */
	public void escapeValue(FilterGroup fg) {
		
		// wert nach escape nun in escapeStringHolder.getEscapedValue() || escapeStringHolder.getUnEscapedValue()
		if (getOperator().equals(IN_OPERATOR) || 
		   (!(getValue() instanceof String ))) {
			addStringWildCards();
			return;
		} else {
			escapeStringHolder = new EscapeStringHolder((String) getValue(), (String) getValue());
			
			// isLikeFilterValue is passed so the escape can depend on whether this is a like
			// pattern; the holder is updated in place.
			fg.getDsCfg().specialize().escapeShitChars(escapeStringHolder, isLikeFilterValue());
			
			setValue( escapeStringHolder.getEscapedValue());
			
			addStringWildCards();
						
			// wenn im filterValue ein 
			// '?' Fragezeichen ist, dann muss das explitit ersetzt werden, da sonst PrepareStatement
			setValue(fg.getDsCfg().specialize().escapeQMarkAndQ( (String) getValue()));
			
			// Overwrites the holder's escaped value with the final string, which includes the
			// wildcards and the question-mark handling.
			escapeStringHolder.setEscapedValue((String) getValue());
			
			// The group flag is sticky: once one value reports an escape, later values cannot
			// clear it.
			if (!fg.isFilterValueEscaped())
				fg.setFilterValueEscaped(escapeStringHolder.isEscapeDone());
			
		}
	}
	
	/**
	 * Only ever sets the flag, never clears it, and only for String values whose operator is like,
	 * likeS or likeE.
	 */
	private void setIsLikeValue() {
		String val;
		if (value instanceof String) {
			val = (String) value;
			if (operator.equalsIgnoreCase(LIKE_OPERATOR_START)) {
				isLikeFilterValue = true;
			} else if (operator.equalsIgnoreCase(LIKE_OPERATOR_END)) {
				isLikeFilterValue = true;
			} else if (operator.equalsIgnoreCase(LIKE_OPERATOR)) {
				isLikeFilterValue = true;
			}	
		}		
	}
	
	/**
	 * Example: likeS with 'abc' becomes like '%abc', likeE becomes 'abc%', and like becomes
	 * '%abc%'. likeQM only changes the operator, because the marker already stands in the string.
	 * Any other operator leaves the string untouched.
	 */
	private void addStringWildCards() {
		String val;
		if (value instanceof String) {
			val = (String) value;

			if (operator.equalsIgnoreCase(LIKE_OPERATOR_QM)) {
				operator = LIKE_OPERATOR;			
			} else if (operator.equalsIgnoreCase(LIKE_OPERATOR_START)) {
				val = "%" + val;			
				operator = LIKE_OPERATOR; 
			} else if (operator.equalsIgnoreCase(LIKE_OPERATOR_END)) {
				val = val + "%";
				operator = LIKE_OPERATOR; 
			} else if (operator.equalsIgnoreCase(LIKE_OPERATOR)) {
				val = "%" + val + "%"; 
				operator = LIKE_OPERATOR; 
			}
			
			value = val;
		}
	}
	
	/**
	 * Fields mapped to these tags keep their case; _isDcmID checks against this list.
	 */
	private int[] NoUpperDcmTags = new int [] {
			0x0020000D,  // Study Instance UID
			0x0020000E,  // Series Instance UID
			0x00080018,  // SOP Instance UID
			0x00080016	 // SOP Class UID
	};
	
	/**
	 * True only when the field maps to exactly one DICOM tag and that tag is listed in
	 * NoUpperDcmTags; no tags or several tags give false.
	 */
	private boolean _isDcmID(DTOFieldDef def) {
		Vector dtodcm = def.getDcmTags();
		if (dtodcm != null && dtodcm.size() == 1) {
			DtoDcmTag dtodcmtag = (DtoDcmTag) dtodcm.elementAt(0);
			int tag  = dtodcmtag.getDcmTag();
			for (int i = 0; i < NoUpperDcmTags.length; i++) {
				if (NoUpperDcmTags[i] == tag)
					return true;
			}
		} else
			return false;
		
		return false;
	}
	/**
	 * Checks in this order: the setNotUpper flag, primary or foreign key, non-String value,
	 * identifier tag, and finally the handler's per-field setting, looked up by the field index as
	 * a string.
	 */
	private boolean _useUpper(DTOBaseHandle DTOHandler, DtoDSService dsServ) {
		if (!useUpper)
			return false;
		
		DTOFieldDef def = DTOHandler.getFieldDef (field);
		if (def.isPrimary() || def.isForeign())
			return false;
		
		if (!(value instanceof String)) 
			return false;
		
		
		if(_isDcmID(def))
			return false;
		
		
		return DTOHandler.isUpperSelectField(""+ def.getIndex());
	}
	/**
	 * When this FilterValue has its own handle, it replaces the passed handler for both the field
	 * lookup and the table prefix.
	 */
	public String getColumnDBName (DTOBaseHandle DTOHandler, DtoDSService dsServ) {

		if (getHandle() != null)
			DTOHandler = getHandle();
		
		DTOFieldDef def = DTOHandler.getFieldDef(field);
		String colname;
		// Side effect: when uppercasing applies, value itself is uppercased here so that it
		// matches the UPPER(...) column.
		if(_useUpper(DTOHandler, dsServ)) {
			
			// checke auf scharfes S, das beim toUpperCase erhalten bleiben soll
			  String scharfesSS = "\u00df";
			  try {
				  // The UTF-8 decode of the byte pair replaces the initial literal; if decoding
				  // throws, the literal is kept.
				  scharfesSS = new String(new byte[]{(byte) -61, (byte) -97},"UTF-8");
			  } catch (UnsupportedEncodingException e1) {
				  e1.printStackTrace();
			  }			  

			  String v = (String) value;
			  try {
				v = new String(v.getBytes("UTF-8"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			  // Java's toUpperCase expands this character into two letters. So it is swapped for a
			  // marker, the rest is uppercased, and the marker is swapped back, leaving the
			  // character as one char in the result.
			  if (v.indexOf(scharfesSS) != -1) {
				  String schafesSSMarker = "-MY_SCHARFES_SS-";
				  sysLog.debug("DoUpper FOUND scharfes-SS orgStr -> :" + v);
				  // If the input already contains the marker text, swapping back would convert
				  // that text too, so a plain toUpperCase is used instead.
				  if (v.indexOf(schafesSSMarker) == -1) {
					  v = v.replaceAll(scharfesSS, schafesSSMarker);
					  v = v.toUpperCase();
					  sysLog.debug("DoUpper FOUND scharfes-SS rplcStr -> :" + v);
					  value = v.replaceAll(schafesSSMarker, scharfesSS);
				  } else {
					  sysLog.error("DoUpper FOUND scharfes-SS in value but found also schafesSSMarker '"+ schafesSSMarker +"' make normal toUpper");
					  value = ((String) value).toUpperCase();
				  }
				  sysLog.debug("DoUpper FOUND scharfes-SS newUpperStr -> :" + value);
			  } else
				 value = ((String) value).toUpperCase();
			  
			// The UPPER wrapper includes the virtual table prefix when one is set.
			if (DTOHandler.getVirtDbtable() != null)
				colname = "UPPER("+DTOHandler.getVirtDbtable() +"."+ def.getDbname() +")";
			else
				colname = "UPPER("+def.getDbname()+")";
		} else {			
			colname = def.getDbname();
			// Without uppercasing, the prefixed name is returned right away.
			if (DTOHandler.getVirtDbtable() != null) {
				return DTOHandler.getVirtDbtable() +"."+ colname;
			}
		}
		return colname;
	}
	
	/**
	 * just over the chars in str and write representaion to stdout
	 * @param ss
	 */
	private void showBytesOfString(String ss, String charSet, String infoStr){
		System.out.println("### showBytesOfFilterValueString #### charSet :"+ charSet +", infoStr :"+ infoStr +", string :"+ ss);
		
		char [] chars = ss.toCharArray();
		
		for (int i = 0; i < chars.length; i++) {
			try {
				byte[] bytes = Character.toString(chars[i]).getBytes(charSet);
				for (int j = 0; j < bytes.length; j++) {
					System.out.println("---> char '"+ chars[i] +"', byte '"+ j +"' bValue '" + bytes[j]+ "'");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Uses the field's logical name, not its DB name, and prefixes the handler's name, not the
	 * virtual table, only when a virtual table is set.
	 */
	public String getPrintableColumnDBName(DTOBaseHandle DTOHandler){
		String colname = DTOHandler.getFieldDef(field).getName();
		if (DTOHandler.getVirtDbtable() != null)
		   return DTOHandler.getName() +"."+ colname;
		else
		   return colname;
	}

	/**
	 * Returns false without binding for IN and IS. For every other operator it returns true after
	 * setting the value at position valueCnt.
	 */
	public boolean setValueToStmt(DTOBaseHandle DTOHandler, DtoStatement stmt, int valueCnt) throws SQLException {
		
		if (getOperator().equals(IN_OPERATOR) || getOperator().equals(IS_OPERATOR))
			return false;
		
		DTOFieldDef def = DTOHandler.getFieldDef (field);
		// A null value is bound with Types.NULL rather than with a column-specific type.
		if(value == null) {
			stmt.setNull(valueCnt, java.sql.Types.NULL);
		} else if (value instanceof java.util.Date) {
			// Dates are bound by the column's declared DB type: TIME keeps only the time part,
			// while DATE and TIMESTAMP both bind a full Timestamp.
			String coldef = def.getDbtype();
			if (coldef.equalsIgnoreCase("TIME")) {
				stmt.setTime(valueCnt, new Time(((java.util.Date) value).getTime()));
			} else  if (coldef.equalsIgnoreCase("DATE") ||
					coldef.equalsIgnoreCase("TIMESTAMP")) {
				Timestamp sqld = new Timestamp(((java.util.Date) value).getTime());
				stmt.setTimestamp(valueCnt, sqld);
			}
		} else if (value instanceof String) {
			// The escape flag and the like flag are passed along with the string to
			// DtoStatement.setString.
			stmt.setString(valueCnt, (String) value,  
					getEscapeStringHolder() != null && getEscapeStringHolder().isEscapeDone(),
							isLikeFilterValue());


		} else if(value instanceof java.lang.Integer) {
			stmt.setInt (valueCnt, ((Integer) value).intValue());
		} else if(value instanceof java.lang.Long) {
			stmt.setLong (valueCnt, ((Long) value).longValue());
		} else if(value instanceof java.lang.Double) {
			stmt.setDouble (valueCnt, ((Double) value).doubleValue());
		} else if (value instanceof java.lang.Boolean) {
			stmt.setBoolean(valueCnt, ((Boolean) value).booleanValue());
		} else {
			stmt.setObject (valueCnt, value);
		}
		
		return true;
	}
	
	/**
	 * Renders the value as SQL literal text, following the same type order as setValueToStmt. A
	 * Date whose column type is none of TIME, DATE or TIMESTAMP falls through to its toString
	 * form.
	 */
	public String getValueForInnerSql(DTOBaseHandle DTOHandler, DtoDSService dsServ){
		
		DTOFieldDef def = DTOHandler.getFieldDef (field);
		if (value == null) {
			return getNull();
		}
		if (value instanceof java.util.Date) {
			String coldef = def.getDbtype();
			if (coldef.equalsIgnoreCase("TIME")) {
				return getTime(new Time(((java.util.Date) value).getTime()));
			} else  if (coldef.equalsIgnoreCase("DATE") || 
					coldef.equalsIgnoreCase("TIMESTAMP")) {
				return getTimestamp(new Timestamp(((java.util.Date) value).getTime()));
			}
		} else if (value instanceof String) {
			
			return getString(DTOHandler.getDtoGroupIndex(),
					(String) value, 
					getEscapeStringHolder() != null && getEscapeStringHolder().isEscapeDone(),
					isLikeFilterValue(),
					dsServ);

			
		} else if(value instanceof  java.lang.Integer) {
			return getInt(( Integer) value);
		} else if(value instanceof java.lang.Long) {
			return getLong(( Long) value);
		} else if(value instanceof java.lang.Double) {
			return getDouble(( Double) value);
		} else if (value instanceof  java.lang.Boolean) {
			return getBoolean(( Boolean) value);
		} else {
			return value +"";
		}
		return value +"";
	}
	
	/**
	 * Instance formatters used by getTime and getTimestamp.
	 */
	private SimpleDateFormat time_format 		= new SimpleDateFormat ("HH:mm:ss");
	private SimpleDateFormat timestamp_format 	= new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * get time value
	 * @param o
	 * @return
	 */
	public String getTime (Time o) {
		String s,v;
		s = time_format.format(o);
		// JDBC escape syntax; for example, 08:00:00 becomes {t '08:00:00'}.
		v = "{t '"+ s +"'}";
		return v;
	}
	
	/**
	 * get timestamp value
	 * @param o
	 * @return
	 */
	public String getTimestamp (Timestamp o) {
		String s,v;
		s = timestamp_format.format (o);
		// Example: {ts '2000-01-31 08:00:00.500'} for half a second past eight.
		v = "{ts '"+ s +"'}";
		return v;
	}
	public String getBoolean(Boolean b) {
		// Booleans become the numerals 1 and 0 rather than true or false.
		return b.booleanValue()? "1" : "0";
	}
	/**
	 * get int value
	 * @param o
	 * @return
	 */
	public String getInt (Integer o) {
		return ""+ o.intValue();
	}
	public String getLong (Long l) {
		return ""+ l.longValue();
	}
	public String getDouble (Double o) {
		return ""+ o.doubleValue();
	}
	public String getString (int dtoGr, String o, boolean isEscaped, boolean isLike, DtoDSService dsServ) {
		String escStr = "";
		if (isEscaped)
    		escStr = dsServ.specialize().getEscapeChar(isLike);
		// Single quotes are doubled, so it's becomes 'it''s'. When the value was escaped, a space
		// and the data source's escape text follow the closing quote.
		return "'"+ o.replace("'", "''") +"' "+ escStr;
	}
	
	/**
	 * gen null for DB, needs be overwritten, whn db-driver don't allows following code
	 * @return
	 */
	public String getNull () {
		// standard sql
		return " null ";
	}	
	/// my standard getter & setter

	public int getField() {
		return field;
	}
	public void setField(int field) {
		this.field = field;
	}
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	/**
	 * Turns off uppercasing for this value and always returns true.
	 */
	public boolean setNotUpper() {
		this.useUpper = false;
		return true;
	}
	
	public boolean isLikeFilterValue() {
		return isLikeFilterValue;
	}
	public EscapeStringHolder getEscapeStringHolder() {
		return escapeStringHolder;
	}

	public void setEscapeStringHolder(EscapeStringHolder escapeStringHolder) {
		this.escapeStringHolder = escapeStringHolder;
	}
	public DTOBaseHandle getHandle() {
		return handle;
	}
	public void setHandle(DTOBaseHandle handle) {
		this.handle = handle;
	}
}
