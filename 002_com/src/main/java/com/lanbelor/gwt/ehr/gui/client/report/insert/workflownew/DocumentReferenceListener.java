/*
 * Callback that removes the chosen workflow attachments from a document reference list;
 * implementations may throw.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflownew;

import com.lanbelor.ehr.base.plugin.xdw.data.workflow.WorkflowAttachment;

import java.util.ArrayList;

public interface DocumentReferenceListener {
    
    public void onDocumentReferenceRemove(ArrayList<WorkflowAttachment> selectedRemoveDocuments) throws Exception;
}
