package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * Request to move one document for a patient.
 */
public class XdsSrcMoveRq extends XdsSrcBaseRq {

	private static final long serialVersionUID = 2243882197891388485L;

	private DocumentClientDto document = null;
	/**
	 * Defaults to true, so a request built with the no-argument constructor counts as a
	 * single-document move until changed.
	 */
	private boolean isSingleDocumentMove = true;
	
	public XdsSrcMoveRq() {}

	/** Constructor
	 * @param patient to be used
	 * @param document for they move should be done
	 */
	public XdsSrcMoveRq(EhrPatientClientDto patient, DocumentClientDto document, boolean isSingleDocumentMove) {
		super(patient);
		setDocument(document);
		setIsSingleDocumentMove(isSingleDocumentMove);
	}
	
	/** Set the document that should be affected by the changes
	 * @param doc to be set
	 */
	public void setDocument(DocumentClientDto doc) {
		document = doc;
	}
	
	/** The document that should be affected by this request.
	 * @return document in the request
	 */
	public DocumentClientDto getDocument() {
		return document;
	}
	
	public void setIsSingleDocumentMove(boolean isSingleDocumentMove){
		this.isSingleDocumentMove = isSingleDocumentMove;
	}
	
	public boolean isSingleDocumentMove() {
		return isSingleDocumentMove;
	}
	
	@Override
	public String toString() {
		String s = super.toString();
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(s);
		
		// The document is appended only when it is set.
		if(document != null)
			sb.append("\nDocument:\n" + document);
		
		return sb.toString();
	}	
}
