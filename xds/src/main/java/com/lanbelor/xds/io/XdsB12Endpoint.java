package com.lanbelor.xds.io;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.soap.io.SoapEndpoint;

import javax.xml.soap.SOAPConstants;

import org.w3c.dom.Element;

/**
 * An XDS.b endpoint (registry or repository): the configured endpoint's URL, SOAP 1.2, and the
 * assertions put in the WS-Security header of each request.
 */
public class XdsB12Endpoint extends SoapEndpoint
{
	public XdsB12Endpoint(WSE wse, Element[] assertions)
	{
		super(wse, SOAPConstants.SOAP_1_2_PROTOCOL, assertions);
	}
}
