/*
 * Turns XDS stored-query parameter values into FHIR search-string fragments of the form
 * name=value. getQueryStringFor first passes the raw values through removeEbxmlSyntax, which
 * splits the ebXML list syntax into plain strings. _translateValue then picks a formatting rule by
 * the type constant and joins multiple values with commas. Each value is URL-encoded through
 * _encodeValue, while the separators the code adds itself (",", "|", "&", "=") stay literal. The
 * logger given to the constructor traces every step at debug level and reports full-text parsing
 * failures as warnings.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base;

import com.lanbelor.cdr.transformation.engines.fhir.util.DateTimeUtil;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FhirQueryValue  {

			
	/**
	 * Type selectors for _translateValue, which only tests them for equality; any other int makes
	 * it throw "Unknown Value Type".
	 */
	public static final int CODE_TYPE = 1;
	
	public static final int DATE_FROM_TYPE = 3;
	public static final int DATE_TO_TYPE = 5;
		
	public static final int STRING_TYPE = 7;
	public static final int ID_TYPE = 9;
	public static final int UNIQUE_ID_TYPE = 11;
	public static final int FULL_TEXT_TYPE = 13;
	public static final int AS_IT_IS_TYPE = 15;

	/**
	 * Every translation step logs through this, so it must be non-null before any call.
	 */
	private STL log = null;
	
	public FhirQueryValue(STL log) {
		super();
		this.log = log;
	}
	
	/**
	 * A null array returns null. An empty array still gives "paramName=" for the list types (code,
	 * ID, unique ID, string), while the single-value types fail on get(0).
	 */
	public String getQueryStringFor(String paramName, String queryKey, String[] value, String prefixValue, int type) throws Exception {
		if (value == null) return null;
		return _translateValue(paramName, queryKey, value, prefixValue, type);
	}
	
	
	private String _translateValue(String paramName, String queryKey, String[] values, String prefixValue, int type) throws Exception {
		List<String> qargs = removeEbxmlSyntax(values);
		log.debug("_translateValue:" + queryKey + " -> " + paramName + " prefixValue:" + prefixValue + " args:" + qargs);
		StringBuffer resultS = new StringBuffer();
		
		// Each "code^^scheme" value becomes "scheme|code", so the values "('A^^S1','B^^S2')" give
		// "paramName=S1|A,S2|B".
		if (type == CODE_TYPE) {
			resultS.append(paramName + "=");
			for (int i=0; i < qargs.size(); i++) {
				String arg = qargs.get(i);
				resultS.append(_translateCodeType(arg));
				if (i + 1 < qargs.size()) resultS.append(",");
			}
			
		} else if (type == ID_TYPE) {
			resultS.append(paramName + "=");
			for (int i=0; i < qargs.size(); i++) {
				String arg = qargs.get(i);
				resultS.append(_translateIdType(arg));
				if (i + 1 < qargs.size()) resultS.append(",");
			}
			// paramName must contain a dot, because the text before the first dot names the
			// element whose type code is also filtered: "a.value" with prefix "X" adds
			// "&a.type.coding.code=X".
			if (prefixValue != null && prefixValue.length() > 0) {
				String prefixName = paramName.substring(0, paramName.indexOf("."));
				resultS.append("&" + prefixName + ".type.coding.code=" + _translateIdType(prefixValue));
			}
			
		} else if (type == UNIQUE_ID_TYPE) {
			resultS.append(paramName + "=");
			for (int i=0; i < qargs.size(); i++) {
				String id = qargs.get(i);
				// Values already in URN form pass unchanged; "1.2.3" becomes "urn:oid:1.2.3",
				// which is encoded as "urn%3Aoid%3A1.2.3".
				if (! id.startsWith("urn:")) {
					id = "urn:oid:" + id;
					log.debug("change UNIQUE_ID_TYPE Value " + qargs.get(i) + " -> " + id);
				}
				resultS.append(_translateIdType(id));
				if (i + 1 < qargs.size()) resultS.append(",");
			}
			// This is the same type filter as for ID_TYPE; the prefix itself does not get the
			// urn:oid: treatment.
			if (prefixValue != null && prefixValue.length() > 0) {
				String prefixName = paramName.substring(0, paramName.indexOf("."));
				resultS.append("&" + prefixName + ".type.coding.code=" + _translateIdType(prefixValue));
			}
			
		} else if (type == DATE_FROM_TYPE) {
			// Only the first value is used. "gte" makes this lower bound inclusive, while the "lt"
			// below keeps the upper bound exclusive.
			resultS.append(paramName + "=gte" + _translateDateType(qargs.get(0)));
			
		} else if (type == DATE_TO_TYPE) {
			resultS.append(paramName + "=lt" + _translateDateType(qargs.get(0)));
			
		} else if (type == FULL_TEXT_TYPE) {
			// Only the first value is used, reshaped into AND/OR form by _translateFullTextType.
			resultS.append(paramName + "=" + _translateFullTextType(qargs.get(0)));
			
		} else if (type == AS_IT_IS_TYPE) {
			// Only the first value is used, URL-encoded with no reshaping.
			resultS.append(paramName + "=" + _translateAsItIsType(qargs.get(0)));
			
		} else if (type == STRING_TYPE) {
			// The prefix is encoded once and repeated before every value: prefix "P/" with values
			// a and b gives "name=P%2Fa,P%2Fb".
			prefixValue = _encodeValue(prefixValue);
			// Only the first value decides here: if it holds a '%', the :contains modifier applies
			// to the whole list.
			if (!qargs.isEmpty() && _containsLike(qargs.get(0))) {
				resultS.append(paramName + ":contains=");
			} else {
				resultS.append(paramName + "=");
			}
			for (int i=0; i < qargs.size(); i++) {
				String arg = qargs.get(i);
				resultS.append(prefixValue + _translateStringType(arg));
				if (i + 1 < qargs.size()) resultS.append(",");
			}
		} else throw new Exception("Unknown Value Type:" + type + " value:" + qargs);
		log.debug("_translateValue:" + resultS);
		return resultS.toString();
	}
	
	private boolean _containsLike(String value) throws Exception {
		boolean stat = value.indexOf('%') != -1;
		log.debug("_containsLike:" + value + " stat:" + stat);
		return stat;
	}
	

	/**
	 * Commas always split values, even inside quotes. Each piece loses at most one leading "(" and
	 * then one "'", and one trailing ")" and then one "'", with trims in between, so " ( 'A' , 'B'
	 * ) " yields [A, B]. A null array gives an empty list, and two adjacent commas produce no
	 * entry.
	 */
	public List<String> removeEbxmlSyntax(String[] values) throws Exception {
		ArrayList<String> resL = new ArrayList<String>();
		if (values == null) return resL;
		
		for (int i=0; i < values.length; i++) {
			String value = values[i];
			StringTokenizer stline = new StringTokenizer(value, ",");
			while (stline.hasMoreTokens()) {
				String code = (String)stline.nextToken();
				
				code = code.trim();
				if (code.startsWith("(")) code = code.substring(1);
				code = code.trim();
				if (code.startsWith("'")) code = code.substring(1);
				code = code.trim();
				if (code.endsWith(")")) code = code.substring(0, code.length() - 1);
				code = code.trim();
				if (code.endsWith("'")) code = code.substring(0, code.length() - 1);
				code = code.trim();

								
				resL.add(code);
				log.debug("_removeEbxmlSyntax:" + value + " -> " + code);
			}
		}
		return resL;
	}
	
	
	private String _translateIdType(String value) throws Exception {
		return _encodeValue(value);
	}
	
	private String _translateDateType(String value) throws Exception {
		// The date form comes from DateTimeUtil.format, and the result is URL-encoded afterwards.
		String tmp = DateTimeUtil.format(value);
		log.debug("_translateDateType:" + value + " -> " + tmp);
		return _encodeValue(tmp);
	}

	
	/**
	 * Runs a code-type and a string-type translation with a debug-level logger. The returned
	 * strings are discarded, so only the log shows the results.
	 */
	public static void main(String args[]) {
		try {
			String code = " ( 'DEMO-Summary^^1.3.6.1.4.1.21367.100.1' , 'DEMO-Ext Summary^^1.3.6.1.4.1.21367.100.1' ) ";
			new FhirQueryValue(new STLSoapSysOut(new STLShouldLog(STLLevel.DEBUG)) ).getQueryStringFor("paramName", "queryKey", new String[] { code }, "prefixValue", CODE_TYPE);
			
			String sstring = "hallo%";
			new FhirQueryValue(new STLSoapSysOut(new STLShouldLog(STLLevel.DEBUG)) ).getQueryStringFor("paramName", "queryKey", new String[] { sstring }, "prefixValue", STRING_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String _translateAsItIsType(String value) throws Exception {
		log.debug("_translateAsItIsType:" + value);
		String val = _encodeValue(value);
		log.debug("_translateAsItIsType ->" + val);
		return val;
	}

	private String _translateFullTextType(String value) throws Exception {
		log.debug("_translateFullTextType:" + value);
		
		try {
			// Trace: "a & b | c" becomes "a   b | c", which splits into a, "", "", b, |, c and
			// builds "a AND b OR c", encoded as "a+AND+b+OR+c".
			value = value.trim();
			value = value.replaceAll("\\&", " ");
			// Existing " AND " words are dropped so that the loop below inserts AND uniformly
			// between adjacent terms.
			value = value.replaceAll(" AND ", " ");
			boolean or_found=false;
			boolean bracket_found=false;
			StringBuffer sb = new StringBuffer();
			String result[] = value.split(" ");
			for (int x=0;x<result.length;x++) {
				int len = result[x].length();
				if (len == 0) continue;
								
				// A run of "|" tokens collapses into one " OR", and the term after it is appended
				// without an AND.
				if ("|".equals(result[x])) {
					if (!or_found) sb.append(" OR") ;
					or_found=true;
				}
				else if (or_found) {
					or_found=false;
					sb.append(" " + result[x]);
				}
				else {
					// No AND goes before the first token, before ")", or right after "(", so "( a
					// b )" becomes "(a AND b)".
					if (x==0 || result[x].equals(")") || bracket_found) {
						sb.append(result[x]);
					} else {
						sb.append(" AND " + result[x]);
					}
					if (result[x].equals("(")) bracket_found = true;
					else bracket_found=false;
				}
			}
			value=sb.toString();
			log.debug("_translateFullTextType ->" + value);
		} catch (Exception e) {
			// value is only replaced by sb after the loop ends, so on failure the trimmed and
			// replaced input is what gets logged and encoded.
			log.warn("_translateFullTextType:" + value, e);
		}
		
		String val = _encodeValue(value);
		log.debug("_translateFullTextType ->" + val);
		return val;
	}


	private String _translateStringType(String value) throws Exception {
		log.debug("_translateStringType:" + value);

		String code = value;
		// One leading and one trailing '%' are dropped, since _containsLike already turned them
		// into :contains. Inner '%' become spaces, so "%foo%bar%" gives "foo bar", encoded as
		// "foo+bar".
		if (code.startsWith("%")) code = code.substring(1);
		if (code.endsWith("%")) code = code.substring(0, code.length() - 1);
		if (code.indexOf("%") != -1) {
			code = code.replaceAll("%", " ");
		}
		
		log.debug("_translateStringType:" + value + " -> " + code);
		return _encodeValue(code);
	}

	
	private String _translateCodeType(String value) throws Exception {
		try {
			log.debug("_translateCodeType:" + value);
			if (value == null) return null;
			if (value.indexOf("^^") == -1) throw new Exception("Wrong code Format:" + value);
			String tmp = value.trim();
		
			// The split is at the first "^^": "A^^S^^T" gives code "A" and scheme "S^^T", and the
			// output is "S%5E%5ET|A".
			int index = tmp.indexOf("^^");
			if (index == -1) throw new Exception("Wrong code Format:" + value);
		
			String code = tmp.substring(0,index);
			String scheme = tmp.substring(index + 2);
		
			log.debug("_translateCodeType code:" + code + ": scheme:" + scheme + ":");

			if (code.length() == 0) throw new Exception("Can' split SQ-Value into Code and Scheme:" + value + ". Missing Code value!");
			if (scheme.length() == 0) throw new Exception("Can' split SQ-Value into Code and Scheme:" + value + ". Missing Scheme value!");
		
			StringBuffer sb = new StringBuffer();
			sb.append(_encodeValue(scheme.trim()));
			sb.append("|");
			sb.append(_encodeValue(code.trim()));
			log.debug("_translateCodeType:" + value + " -> " + sb.toString());
			return sb.toString();
		} catch (Exception e) {
			// Every failure above, including the format checks, is rethrown wrapped with the
			// original value, so callers see one kind of message.
			throw new Exception("Can' split SQ-Value into Code and Scheme:" + value, e);
		}
	}


	@SuppressWarnings("deprecation")
	private String _encodeValue(String value) {
		return URLEncoder.encode(value);
	}
	
}
