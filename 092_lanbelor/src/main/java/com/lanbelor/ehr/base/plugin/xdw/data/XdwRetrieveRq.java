/*
 * Request naming a patient and one of that patient's documents whose workflow is to be read; both
 * are set only through the constructor.
 */
package com.lanbelor.ehr.base.plugin.xdw.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * Retrieves the workflow of the patient's workflow document.
 */
public class XdwRetrieveRq extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	/**
	 * Both fields stay null when the no-argument constructor is used.
	 */
	private EhrPatientClientDto patient;
	private DocumentClientDto document;

	public XdwRetrieveRq() {
	}

	public XdwRetrieveRq(EhrPatientClientDto patient, DocumentClientDto document) {
		this.patient = patient;
		this.document = document;
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public DocumentClientDto getDocument() {
		return document;
	}

	@Override
	public String toString() {
		// Only the document goes into the text; the patient is left out.
		return toStringBaseRequest(getClass()).append(" document: " + document).toString();
	}
}
