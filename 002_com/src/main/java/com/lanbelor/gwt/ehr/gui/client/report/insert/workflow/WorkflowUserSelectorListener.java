/*
 * Callbacks fired by WorkflowUserSelector's buttons for each participant added or removed.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert.workflow;

public interface WorkflowUserSelectorListener
{
  public void onUserAdd (WorkflowUser addedUser);
  public void onUserRemove (WorkflowUser removedUser);
}
