/*
 * Request to store a workflow for a patient. The patient and the workflow come from the
 * constructor. The folder, the parent document and the EFA flag are optional and are set
 * afterwards through setters.
 */
package com.lanbelor.ehr.base.plugin.xdw.data;

import com.lanbelor.ehr.base.plugin.xdw.data.workflow.Workflow;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

/**
 * Submits the patient's workflow as a workflow document, into a folder if one is given, replacing
 * the parent workflow document if one is given.
 */
public class XdwSubmitRq extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	private EhrPatientClientDto patient;
	private Workflow workflow;
	/**
	 * Null means no folder and no parent document were given. The setters accept null, which
	 * clears a value set earlier.
	 */
	private FolderClientDto folder;
	private DocumentClientDto parentWorkflowDocument;
	/**
	 * False unless setIsEFASubmission is called; as a primitive it cannot be null.
	 */
	private boolean isEFASubmission;

	public XdwSubmitRq() {
	}

	public XdwSubmitRq(EhrPatientClientDto patient, Workflow workflow) {
		this.patient = patient;
		this.workflow = workflow;
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	public FolderClientDto getFolder() {
		return folder;
	}

	public void setFolder(FolderClientDto folder) {
		this.folder = folder;
	}

	public DocumentClientDto getParentWorkflowDocument() {
		return parentWorkflowDocument;
	}

	public void setParentWorkflowDocument(DocumentClientDto parentWorkflowDocument) {
		this.parentWorkflowDocument = parentWorkflowDocument;
	}

	public boolean isEFASubmission() {
		return isEFASubmission;
	}

	public void setIsEFASubmission(boolean isEFASubmission) {
		this.isEFASubmission = isEFASubmission;
	}

	@Override
	public String toString() {
		// Only the patient goes into the text; the workflow, folder, parent document and flag are
		// left out.
		return toStringBaseRequest(getClass()).append(" patient: " + patient).toString();
	}
}
