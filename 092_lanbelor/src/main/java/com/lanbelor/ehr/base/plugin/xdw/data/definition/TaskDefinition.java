package com.lanbelor.ehr.base.plugin.xdw.data.definition;

import com.lanbelor.ehr.base.plugin.xdw.data.workflow.TaskState;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a workflow definition allows for a task type in a status: the statuses and tasks that may
 * follow, the workflow statuses it leads to, the event type of each change from a predecessor
 * status, the documents (by class code) it requires and whether they are its input or output.
 */
public class TaskDefinition extends TaskState {
	private static final long serialVersionUID = 1L;

	private boolean changeOwnerAllowed;
	private boolean referencesRequired;
	private List<String> taskStatusSuccessorList;
	private List<TaskState> taskSuccessorList;
	private List<String> workflowStatusList;
	private HashMap<String, String> eventTypeMap = new HashMap<String, String>();
	private HashMap<String, Code> requiredClassCodeMap;
	private HashMap<String, String> documentReferenceTypeMap = new HashMap<String, String>();

	public TaskDefinition() {
	}

	public TaskDefinition(String taskType, String status, boolean changeOwnerAllowed, boolean referencesRequired,
			List<String> taskStatusSuccessorList, List<TaskState> taskSuccessorList, List<String> workflowStatusList) {
		super(taskType, status);
		this.changeOwnerAllowed = changeOwnerAllowed;
		this.referencesRequired = referencesRequired;
		this.taskStatusSuccessorList = taskStatusSuccessorList;
		this.taskSuccessorList = taskSuccessorList;
		this.workflowStatusList = workflowStatusList;
	}

	public boolean isChangeOwnerAllowed() {
		return changeOwnerAllowed;
	}

	public boolean isReferencesRequired() {
		return referencesRequired;
	}

	public List<String> getTaskStatusSuccessorList() {
		return taskStatusSuccessorList;
	}

	public List<TaskState> getTaskSuccessorList() {
		return taskSuccessorList;
	}

	public List<String> getWorkflowStatusList() {
		return workflowStatusList;
	}

	/**
	 * The event type of a change to this status from the given one; null where the definition
	 * allows no such change.
	 */
	public String getEventType(String predecessorStatus) {
		return eventTypeMap.get(predecessorStatus);
	}

	public Map<String, String> getEventTypeMap() {
		return eventTypeMap;
	}

	/**
	 * The required documents by class code (node representation).
	 */
	public Map<String, Code> getRequiredClassCodeMap() {
		return requiredClassCodeMap;
	}

	public void setRequiredClassCodeMap(HashMap<String, Code> requiredClassCodeMap) {
		this.requiredClassCodeMap = requiredClassCodeMap;
	}

	/**
	 * "input" or "output" for a document whose class code the definition names, else null.
	 */
	public String getDocumentReferenceType(DocumentClientDto document) {
		if (document == null || document.getClassCode() == null)
			return null;
		return documentReferenceTypeMap.get(document.getClassCode().getNodeRepresentation());
	}

	public Map<String, String> getDocumentReferenceTypeMap() {
		return documentReferenceTypeMap;
	}
}
