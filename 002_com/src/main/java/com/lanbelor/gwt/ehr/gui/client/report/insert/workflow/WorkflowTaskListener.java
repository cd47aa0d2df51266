/*
 * Callback for task edits: one method reports a task's new type, the other a status change with
 * its TaskDefinition and a list of Code values.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflow;

import com.lanbelor.ehr.base.plugin.xdw.data.definition.TaskDefinition;
import com.lanbelor.valueset.model.interfaces.Code;

import java.util.List;

public interface WorkflowTaskListener
{
	public void onTaskTypeChange(Task task, String taskType);
	public void onTaskStatusChange(Task task, TaskDefinition taskDefinition, List<Code> listFulfillerOrgIds);
}
