package com.lanbelor.fhir.creator.r4.datatype;

import org.hl7.fhir.r4.model.StringType;

/**
 * Creates R4 string values.
 */
public class StringTypeCreator
{
	/**
	 * A string value; with an id and an extension url set when given.
	 */
	public static StringType createStringType(String value, String id, String extensionUrl)
	{
		StringType s = new StringType(value);
		if (id != null) s.setId(id);
		if (extensionUrl != null) s.addExtension().setUrl(extensionUrl);
		return s;
	}
}
