package com.lanbelor.hl7v3.util;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.transform.dom.DOMResult;

/**
 * Converts HL7 v3 model objects into one another through their XML.
 */
public class MarshallingUtils {

	/**
	 * The object, marshalled with the marshaller (as an element of its own), unmarshalled as the
	 * type.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <T> T convert(Object object, Marshaller marshaller, Unmarshaller unmarshaller, Class<T> type) throws JAXBException {
		DOMResult result = new DOMResult();
		marshaller.marshal(new JAXBElement(new QName("urn:hl7-org:v3", "object"), object.getClass(), object), result);
		return unmarshaller.unmarshal(((org.w3c.dom.Document) result.getNode()).getDocumentElement(), type).getValue();
	}
}
