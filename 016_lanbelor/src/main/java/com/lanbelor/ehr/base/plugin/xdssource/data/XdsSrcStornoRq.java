package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * Request for a storno of one document.
 */
public class XdsSrcStornoRq extends XdsSrcBaseRq{
	
	private static final long serialVersionUID = 1600148231743524607L;
	
	private DocumentClientDto _document = null;
	
	/**
	 * Create a new XdsSrcStornoRq
	 */
	public XdsSrcStornoRq() {}
	
	public XdsSrcStornoRq(DocumentClientDto document, EhrPatientClientDto patient) {
		super(patient);
		
		this.setDocument(document);
	}

	/**
	 * @return Some Info about the request
	 */
	@Override
	public String toString() {
		// Starts from toStringBaseRequest, not super.toString(), so patient and the other base
		// fields are not printed. The output ends with a blank line.
		StringBuffer sb = toStringBaseRequest(getClass());
		sb.append("Document :" + _document + "\n");
		sb.append("\n");
		return sb.toString();	}

	/**
	 * @param document the _document to set
	 */
	public void setDocument(DocumentClientDto document) {
		this._document = document;
	}

	/**
	 * @return the _document
	 */
	public DocumentClientDto getDocument() {
		return _document;
	}
}
