/*
 * Response holding the workflow definitions a query found, kept and returned as the same list
 * reference.
 */
package com.lanbelor.ehr.base.plugin.xdw.data;

import com.lanbelor.ehr.base.plugin.xdw.data.definition.WorkflowDefinition;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.List;

/**
 * The workflow definitions found.
 */
public class XdwQRsp extends EhrResponseBase {
	private static final long serialVersionUID = 1L;

	/**
	 * Null unless given to the constructor. There is no setter, so the reference is fixed after
	 * construction.
	 */
	private List<WorkflowDefinition> workflowDefinitionList;

	public XdwQRsp() {
	}

	public XdwQRsp(List<WorkflowDefinition> workflowDefinitionList) {
		this.workflowDefinitionList = workflowDefinitionList;
	}

	public List<WorkflowDefinition> getWorkflowDefinitionList() {
		return workflowDefinitionList;
	}

	@Override
	public String toString() {
		// The label is appended directly after the base response text, with no leading space; a
		// null list prints as "null".
		return toStringBaseRsp(getClass()).append("definitions: " + workflowDefinitionList).toString();
	}
}
