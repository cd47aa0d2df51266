package com.lanbelor.translog.soap;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * @name				STLSoapUtil
 * @description			helpers for the SOAP messages of a transaction log
 */
public class STLSoapUtil
{
	/**
	 * @name				getBodyRootElem
	 * @description			the first element of the message's body, null when it has none
	 */
	public static Element getBodyRootElem(SOAPMessage msg) throws SOAPException
	{
		for (Node n = msg.getSOAPBody().getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}
}
