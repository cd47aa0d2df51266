/*
 * Builds a urn:getDocument request whose body is a GetDocumentRequest element with one ns2
 * documentPk child holding the constructor's key.
 */
package com.lanbelor.archive.client.soap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetDocumentCreator extends ArchiveSoapMessageCreator {
	private static final String SOAP_ACTION = "urn:getDocument";	
	
	private String filePK = null;

	public GetDocumentCreator(String endpoint, String user, String password, String filePK) {
		super(SOAP_ACTION, endpoint, user, password);
		this.filePK = filePK;
	}

	@Override
	protected Element createBodyRootElement(Document parent){
		Element root = parent.createElementNS(XMLUtils.ICOSERVE_NAMESPACE, XMLUtils.ICOSERVE_NAMESPACE_PREFIX + "GetDocumentRequest");
        Element filePKElement = parent.createElementNS(XMLUtils.ICOSERVE_NAMESPACE, XMLUtils.ICOSERVE_NAMESPACE_PREFIX + "documentPk");
        // A null key is not turned into an xsi:nil element here, unlike XMLUtils.createElement;
        // DOM setTextContent with null leaves the element empty.
        filePKElement.setTextContent(filePK);
		root.appendChild(filePKElement);
		return root;
	}
}
