package com.lanbelor.ehr.base.tool;

/**
 * Small helpers of the ehr base.
 */
public abstract class EhrBaseTool
{
	/**
	 * The values comma separated in brackets, for logs; "null" for null.
	 */
	public static String strgArryToString(String[] values)
	{
		if (values == null)
			return "null";
		return "[" + String.join(", ", values) + "]";
	}
}
