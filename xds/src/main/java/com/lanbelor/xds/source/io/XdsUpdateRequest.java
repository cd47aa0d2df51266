package com.lanbelor.xds.source.io;

import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.io.XdsB12Endpoint;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

/**
 * Sends metadata updates (ITI-57 Update Document Set) to an XDS.b registry endpoint.
 */
public class XdsUpdateRequest
{
	public static final String ACTION = "urn:ihe:iti:2010:UpdateDocumentSet";

	/**
	 * Sends the update (a SubmitObjectsRequest, see MetadataUpdateCreator).
	 *
	 * @return the registry's SOAP response
	 */
	public SOAPMessage updateDocumentSet(Document iti57, XdsB12Endpoint endpoint, STLSoap stl) throws Exception
	{
		stl.debug("ITI-57 Update Document Set to " + endpoint.getUrl());
		SOAPMessage soapRq = new SoapMessageCreator().createSoap(new SoapParameter(endpoint, ACTION), iti57);
		return new SusiSoapClient(endpoint.getUrl(), endpoint.getSecurityTokens(), stl).processSoap(soapRq);
	}
}
