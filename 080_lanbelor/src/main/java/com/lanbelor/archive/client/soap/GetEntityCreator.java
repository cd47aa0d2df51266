/*
 * Base for requests that fetch entities by a single key. Each subclass passes its SOAP action,
 * root element name and key field name, and the body becomes an ns2 root containing one ns2 key
 * element.
 */
package com.lanbelor.archive.client.soap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class GetEntityCreator extends ArchiveSoapMessageCreator {
	private String entityPK = null;
	private String rootElement = null;
	private String pkField = null;

	public GetEntityCreator(String action, String endpoint, String user, String password, String entityPK, String rootElement, String pkField) {
		super(action, endpoint, user, password);
		this.rootElement = rootElement;
		this.pkField = pkField;
		this.entityPK = entityPK;
	}

	@Override
	protected Element createBodyRootElement(Document parent){
		Element root = parent.createElementNS(XMLUtils.ICOSERVE_NAMESPACE, XMLUtils.ICOSERVE_NAMESPACE_PREFIX + rootElement);
        // Because XMLUtils.createElement is used, a null entityPK yields a key element with
        // xsi:nil="1" rather than empty text.
        root.appendChild(XMLUtils.createElement(parent, pkField, entityPK));
		return root;
	}
}
