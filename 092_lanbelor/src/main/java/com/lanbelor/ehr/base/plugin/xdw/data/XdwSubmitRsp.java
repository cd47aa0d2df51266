package com.lanbelor.ehr.base.plugin.xdw.data;

import com.lanbelor.ehr.base.plugin.xdw.data.workflow.Workflow;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * The submitted workflow and the metadata of the workflow document that holds it.
 */
public class XdwSubmitRsp extends XdwRetrieveRsp {
	private static final long serialVersionUID = 1L;

	private DocumentClientDto workflowMetadata;

	public XdwSubmitRsp() {
	}

	public XdwSubmitRsp(Workflow workflow, DocumentClientDto workflowMetadata) {
		super(workflow);
		this.workflowMetadata = workflowMetadata;
	}

	public DocumentClientDto getWorkflowMetadata() {
		return workflowMetadata;
	}
}
