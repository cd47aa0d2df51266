package com.lanbelor.hl7v3.messages;

import com.lanbelor.hl7v3.ws.common.ObjectFactory;

/**
 * The shared JAXB object factories of the HL7 v3 messages.
 */
public class ObjectFactories {

	/**
	 * Factory of the data types and patient models of the PIX manager messages.
	 */
	public static final ObjectFactory pixmanagerObjectFactory = new ObjectFactory();
}
