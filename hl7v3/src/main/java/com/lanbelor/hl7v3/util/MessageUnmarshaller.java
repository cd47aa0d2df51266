package com.lanbelor.hl7v3.util;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.w3c.dom.Element;

import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * Reads HL7 v3 messages of the PIX, PDQ and patient encounter services from XML.
 */
public class MessageUnmarshaller {

	/**
	 * The message of this element (a message held in a JAXBElement, as the query continuation, is
	 * unwrapped). An element that is no such message fails with a ClassCastException.
	 */
	public static Message unmarshall(Element element) throws JAXBException {
		Object result = MarshallerProvider.getPixManagerUnmarshaller().unmarshal(element);
		if (result instanceof JAXBElement) {
			result = ((JAXBElement<?>) result).getValue();
		}
		return (Message) result;
	}
}
