/*
 * Callbacks that receive a WorkflowUser when it is added or removed.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflownew;

public interface WorkflowUserSelectorListener {
	
	public void onUserRemove(WorkflowUser user);
	public void onUserAdd(WorkflowUser user);
}
