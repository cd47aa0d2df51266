/*
 * Parses decimal text to a float, accepting comma or dot separators.
 */
package com.lanbelor.gwt.ehr.gui.client.utilities;

public class NumericUtilities {
	public static float parseStringToFloat(String strFloat) throws Exception {
		// Null or empty input counts as zero.
		if(strFloat == null || strFloat.equals(""))
			return 0;
		
		strFloat = strFloat.trim().replace(",", ".");
		if(strFloat.contains(".."))
			throw new Exception(strFloat + " is no valid number.");
		
		// keep only the last dot as decimal separator, drop the others
		String strNewFloat = "";
		// '1.234,5' becomes '1.234.5'; the last dot, at index 5, is kept and the earlier one
		// dropped, giving 1234.5. A dot only at index 0 is parsed as is.
		int intIndex = strFloat.lastIndexOf(".");
		if(intIndex > 0 && intIndex < strFloat.length()){
			
			char c;
			for(int i = 0; i < intIndex; i++){
				c = strFloat.charAt(i);
				if(c != '.')
					strNewFloat = strNewFloat + c;
			}
			strNewFloat = strNewFloat + strFloat.substring(intIndex);
		}
		else
			strNewFloat = strFloat;
		
		return Float.parseFloat(strNewFloat);
	}
}
