/*
 * Builds a urn:getGenericContainer request whose body is a GetGenericContainerRequest element with
 * one ns2 genericContainerPk child holding the constructor's key.
 */
package com.lanbelor.archive.client.soap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetGenericContainerCreator extends ArchiveSoapMessageCreator {
	private static final String SOAP_ACTION = "urn:getGenericContainer";	
	
	private String filePK = null;

	public GetGenericContainerCreator(String endpoint, String user, String password, String filePK) {
		super(SOAP_ACTION, endpoint, user, password);
		this.filePK = filePK;
	}

	@Override
	protected Element createBodyRootElement(Document parent){
		Element root = parent.createElementNS(XMLUtils.ICOSERVE_NAMESPACE, XMLUtils.ICOSERVE_NAMESPACE_PREFIX + "GetGenericContainerRequest");
        Element filePKElement = parent.createElementNS(XMLUtils.ICOSERVE_NAMESPACE, XMLUtils.ICOSERVE_NAMESPACE_PREFIX + "genericContainerPk");
        // The key is set as raw text with no xsi:nil handling, so a null key gives an empty
        // genericContainerPk element.
        filePKElement.setTextContent(filePK);
		root.appendChild(filePKElement);
		return root;
	}
}
