/*
 * Callback through which WorkflowInsert reports a newly selected, non-null workflow definition.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflow;

import com.lanbelor.ehr.base.plugin.xdw.data.definition.WorkflowDefinition;

public interface WorkflowListener
{
	public void onWorkflowDefinitionChange(WorkflowDefinition workflowDefinition);
}
