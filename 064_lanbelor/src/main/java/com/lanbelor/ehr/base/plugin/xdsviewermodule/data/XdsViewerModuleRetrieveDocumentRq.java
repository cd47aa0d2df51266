/*
 * Carries the document to fetch into the plugin's retrieveDocument call; the no-argument
 * constructor leaves the document null, and toString then prints "Document: null".
 */
package com.lanbelor.ehr.base.plugin.xdsviewermodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * This class is used for retrieve documents rq.
 *
 */
public class XdsViewerModuleRetrieveDocumentRq extends EhrRequestBase {

	/*============================ Members ============================*/

	private static final long serialVersionUID = 5272326153112471715L;

	/**
	 * Document to retrieve.
	 */
	protected DocumentClientDto document;

	/*============================ Methods ============================*/

	/**
	 * Constructor
	 */
	public XdsViewerModuleRetrieveDocumentRq() {

	}

	/**
	 * Constructor
	 * 
	 * @param document
	 */
	public XdsViewerModuleRetrieveDocumentRq(DocumentClientDto document) {
		// Runs the no-argument constructor first, so any setup added there also applies to this
		// one.
		this();

		this.document = document;
	}

	@Override
	public String toString() {
		// Starts from the base request's text for this class and adds the document on its own
		// line.
		final StringBuffer sb = toStringBaseRequest(getClass());
		
		sb.append("\n");
		sb.append("Document: " + document);
		sb.append("\n");
		
		return sb.toString();
	}

	/*============================ Getter/Setter ============================*/

	public DocumentClientDto getDocument() {
		return document;
	}

	public void setDocument(DocumentClientDto document) {
		this.document = document;
	}

}
