package com.lanbelor.ehr.base.plugin.xdw.data;

import com.lanbelor.ehr.base.plugin.xdw.data.workflow.Workflow;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * The workflow of a retrieved workflow document; the base of the submission's answer.
 */
public class XdwRetrieveRsp extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	private Workflow workflow;

	public XdwRetrieveRsp() {
	}

	public XdwRetrieveRsp(Workflow workflow) {
		this.workflow = workflow;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	@Override
	public String toString() {
		return toStringBaseRsp(getClass()).append("workflow: " + workflow).toString();
	}
}
