/*
 * Builds a urn:getOrganizationalUnitPermissions request that carries only credentials and an empty
 * GetOrganizationalUnitPermissionsRequest body element.
 */
package com.lanbelor.archive.client.soap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GetOrganizationalUnitPermissionsCreator extends ArchiveSoapMessageCreator {
	private static final String SOAP_ACTION = "urn:getOrganizationalUnitPermissions";	
	
	public GetOrganizationalUnitPermissionsCreator(String endpoint, String user, String password) {
		super(SOAP_ACTION, endpoint, user, password);
	}

	@Override
	protected Element createBodyRootElement(Document parent){
		// The action takes no parameters, so the root element is returned without children.
		Element root = parent.createElementNS(XMLUtils.ICOSERVE_NAMESPACE, XMLUtils.ICOSERVE_NAMESPACE_PREFIX + "GetOrganizationalUnitPermissionsRequest");
		return root;
	}
}
