package com.lanbelor.gwt.ehr.gui.client.report.insert.workflownew;

import com.lanbelor.ehr.base.plugin.xdw.data.definition.WorkflowDefinition;

/**
 * Listener to detect changes in the workflow definition list box
 */
public interface WorkflowListener {
    
    /**
     * Called only with a non-null definition. The blank entry never triggers it.
     */
    public void onWorkflowDefinitionChange(WorkflowDefinition workflowDefinition);
    
}
