/*
 * Declares the callbacks through which workflow task code reports a task's type or status change
 * and asks its listener to initialize the next task or to list, search, insert or create reports.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflownew;

import com.lanbelor.ehr.base.plugin.xdw.data.definition.TaskDefinition;
import com.lanbelor.gwt.ehr.gui.client.report.search.SearchFilter;
import com.lanbelor.valueset.model.interfaces.Code;

import java.util.List;

public interface WorkflowTaskListener
	{
	public void onTaskTypeChange(Task task, String typeCode);
	public void onTaskStatusChange(Task task, TaskDefinition taskDefinition, List<Code>possibleStatusCodes);
	public void onTaskNextInit();
	public void onTaskReportList(boolean forceGetClinicalSummarySetting);
	public void onTaskReportSearch(SearchFilter filter);
	public void onTaskReportInsert();
	public void onTaskReportCreate();
	}
