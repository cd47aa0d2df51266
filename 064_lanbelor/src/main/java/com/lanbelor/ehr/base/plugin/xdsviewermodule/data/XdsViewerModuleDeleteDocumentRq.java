package com.lanbelor.ehr.base.plugin.xdsviewermodule.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * This class is used for delete documents request.
 *
 */
public class XdsViewerModuleDeleteDocumentRq extends EhrRequestBase {

	/*============================ Members ============================*/

	private static final long serialVersionUID = -7941282993769442130L;

	/**
	 * {@link DocumentClientDto Document} to delete
	 */
	protected DocumentClientDto document;

	/**
	 * {@code true} if document can be physical deleted from XDS repository
	 */
	protected boolean isRemoveDocuments = false;

	/**
	 * {@link String} XDS Patient id.
	 */
	protected String xdsPatientId;

	/*============================ Methods ============================*/

	/**
	 * Constructor
	 */
	public XdsViewerModuleDeleteDocumentRq() {

	}

	/**
	 * Constructor
	 * 
	 * @param document
	 * @param xdsPatientId
	 */
	public XdsViewerModuleDeleteDocumentRq(DocumentClientDto document, String xdsPatientId) {
		// The no-argument constructor leaves isRemoveDocuments false, and this constructor does
		// not change it. Physical deletion needs an explicit setRemoveDocuments(true).
		this();

		this.document = document;
		this.xdsPatientId = xdsPatientId;
	}

	/** @return {@link XdsViewerModuleDeleteDocumentRq} as {@link String} for logging purposes */
	@Override
	public String toString() {
		// The base request text is followed by one line per field. Null fields print as "null"
		// through string concatenation.
		final StringBuffer sb = toStringBaseRequest(getClass());

		sb.append("\n");
		sb.append("Document: " + document);
		sb.append("\n");
		
		sb.append("IsRemoveDocuments: " + isRemoveDocuments);
		sb.append("\n");
		
		sb.append("XdsPid: " + xdsPatientId);
		sb.append("\n");

		return sb.toString();
	}

	public DocumentClientDto getDocument() {
		return document;
	}

	public void setDocument(DocumentClientDto document) {
		this.document = document;
	}

	/**
	 * False unless setRemoveDocuments(true) was called.
	 */
	public boolean isRemoveDocuments() {
		return isRemoveDocuments;
	}

	public void setRemoveDocuments(boolean isRemoveDocuments) {
		this.isRemoveDocuments = isRemoveDocuments;
	}

	public String getXdsPatientId() {
		return xdsPatientId;
	}

	public void setXdsPatientId(String xdsPatientId) {
		this.xdsPatientId = xdsPatientId;
	}

}
