/*
 * Mutable container for one workflow's data. Its three collections start empty, and only the task
 * list can be swapped through a setter.
 */
package com.lanbelor.ehr.base.plugin.xdw.data.workflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An XDW workflow document: its instance id, sequence number and status, the definitions it
 * follows, its tasks and its history.
 */
public class Workflow implements Serializable {
	private static final long serialVersionUID = 1L;

	private String instanceId;
	/**
	 * A primitive int, so it reads as 0 until it is set.
	 */
	private int documentSequenceNumber;
	private String status;
	/**
	 * Typed as ArrayList, not List, and both the getter and the setter use that concrete type, so
	 * callers must supply an ArrayList.
	 */
	private ArrayList<Task> taskList = new ArrayList<Task>();
	/**
	 * The definition references and the history have no setters; callers fill them through the
	 * getters, which return the live lists.
	 */
	private List<String> definitionReferenceList = new ArrayList<String>();
	private List<WorkflowEvent> documentHistoryList = new ArrayList<WorkflowEvent>();

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public int getDocumentSequenceNumber() {
		return documentSequenceNumber;
	}

	public void setDocumentSequenceNumber(int documentSequenceNumber) {
		this.documentSequenceNumber = documentSequenceNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ArrayList<Task> getTaskList() {
		return taskList;
	}

	public void setTaskList(ArrayList<Task> taskList) {
		this.taskList = taskList;
	}

	public List<String> getDefinitionReferenceList() {
		return definitionReferenceList;
	}

	public List<WorkflowEvent> getDocumentHistoryList() {
		return documentHistoryList;
	}
}
