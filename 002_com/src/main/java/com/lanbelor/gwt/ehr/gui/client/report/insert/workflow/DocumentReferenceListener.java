/*
 * Callback through which implementors receive a list of workflow attachments that were removed,
 * and may throw.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflow;

import com.lanbelor.ehr.base.plugin.xdw.data.workflow.WorkflowAttachment;

import java.util.ArrayList;

public interface DocumentReferenceListener
{
	public void onDocumentReferenceRemove(ArrayList<WorkflowAttachment> attchements) throws Exception;
}
