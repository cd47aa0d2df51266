package com.lanbelor.fhir.creator.r4.datatype;

import org.hl7.fhir.r4.model.Coding;

/**
 * Creates R4 Codings.
 */
public class CodingCreator
{
	/**
	 * A coding of code, system and display; parts given as null stay unset.
	 */
	public static Coding createCoding(String code, String system, String display)
	{
		Coding c = new Coding();
		if (code != null) c.setCode(code);
		if (system != null) c.setSystem(system);
		if (display != null) c.setDisplay(display);
		return c;
	}
}
