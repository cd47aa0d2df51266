/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.llp;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps Java character set names to the HL7 v2 character set codes (MSH-18, HL7 table 0211).
 */
public class CharsetMapper {

	private static final Map<String, String> JAVA2HL7 = new HashMap<String, String>();

	static {
		JAVA2HL7.put("US-ASCII", "ASCII");
		JAVA2HL7.put("ISO-8859-1", "8859/1");
		JAVA2HL7.put("ISO-8859-2", "8859/2");
		JAVA2HL7.put("ISO-8859-3", "8859/3");
		JAVA2HL7.put("ISO-8859-4", "8859/4");
		JAVA2HL7.put("ISO-8859-5", "8859/5");
		JAVA2HL7.put("ISO-8859-6", "8859/6");
		JAVA2HL7.put("ISO-8859-7", "8859/7");
		JAVA2HL7.put("ISO-8859-8", "8859/8");
		JAVA2HL7.put("ISO-8859-9", "8859/9");
		JAVA2HL7.put("ISO-8859-15", "8859/15");
		JAVA2HL7.put("UTF-8", "UNICODE UTF-8");
		JAVA2HL7.put("UTF-16", "UNICODE UTF-16");
		JAVA2HL7.put("UTF-32", "UNICODE UTF-32");
		JAVA2HL7.put("Shift_JIS", "ISO IR87");
		JAVA2HL7.put("EUC-JP", "ISO IR87");
		JAVA2HL7.put("ISO-2022-JP", "ISO IR87");
		JAVA2HL7.put("GB2312", "GB 18030-2000");
		JAVA2HL7.put("GB18030", "GB 18030-2000");
		JAVA2HL7.put("EUC-KR", "KS X 1001");
		JAVA2HL7.put("Big5", "BIG-5");
	}

	/**
	 * The HL7 code of a Java character set (any of its aliases), null for one HL7 has no code for.
	 */
	public static String java2hl7(String javaCharset) {
		if (javaCharset == null) {
			return null;
		}
		String name = Charset.isSupported(javaCharset) ? Charset.forName(javaCharset).name() : javaCharset;
		return JAVA2HL7.get(name);
	}
}
