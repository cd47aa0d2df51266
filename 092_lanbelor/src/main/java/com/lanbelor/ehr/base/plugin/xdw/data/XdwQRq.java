/*
 * Query request carrying an optional list of workflow definition identifiers.
 */
package com.lanbelor.ehr.base.plugin.xdw.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.List;

/**
 * Queries the workflow definitions: all of them, or those of the given identifiers.
 */
public class XdwQRq extends EhrRequestBase {
	private static final long serialVersionUID = 1L;

	/**
	 * Null when built with the no-argument constructor. The getter returns the stored list itself,
	 * so later changes by the caller show through.
	 */
	private List<String> workflowDefinitionIdList;

	public XdwQRq() {
	}

	public XdwQRq(List<String> workflowDefinitionIdList) {
		this.workflowDefinitionIdList = workflowDefinitionIdList;
	}

	public List<String> getWorkflowDefinitionIdList() {
		return workflowDefinitionIdList;
	}

	@Override
	public String toString() {
		// A null list prints as "definitions: null".
		return toStringBaseRequest(getClass()).append(" definitions: " + workflowDefinitionIdList).toString();
	}
}
