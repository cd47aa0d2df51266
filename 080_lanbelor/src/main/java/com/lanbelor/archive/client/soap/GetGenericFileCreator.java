/*
 * Builds a urn:getGenericFile request whose body is a GetGenericFileRequest element with one ns2
 * genericFilePk child holding the constructor's key.
 */
package com.lanbelor.archive.client.soap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetGenericFileCreator extends ArchiveSoapMessageCreator {
	private static final String SOAP_ACTION = "urn:getGenericFile";	
	
	private String filePK = null;

	public GetGenericFileCreator(String endpoint, String user, String password, String filePK) {
		super(SOAP_ACTION, endpoint, user, password);
		this.filePK = filePK;
	}

	@Override
	protected Element createBodyRootElement(Document parent){
		Element root = parent.createElementNS(XMLUtils.ICOSERVE_NAMESPACE, XMLUtils.ICOSERVE_NAMESPACE_PREFIX + "GetGenericFileRequest");
        Element filePKElement = parent.createElementNS(XMLUtils.ICOSERVE_NAMESPACE, XMLUtils.ICOSERVE_NAMESPACE_PREFIX + "genericFilePk");
        // The key is set as raw text with no xsi:nil handling, so a null key gives an empty
        // genericFilePk element.
        filePKElement.setTextContent(filePK);
		root.appendChild(filePKElement);
		return root;
	}
}
