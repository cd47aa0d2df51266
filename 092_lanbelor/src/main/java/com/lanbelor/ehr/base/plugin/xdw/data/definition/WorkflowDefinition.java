package com.lanbelor.ehr.base.plugin.xdw.data.definition;

import com.lanbelor.ehr.base.plugin.xdw.data.workflow.TaskState;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An XDW workflow definition: its identifier and description, the task and workflow status a new
 * workflow starts with, its document type code, the value set key of its task types, and the task definitions by task
 * state ("&lt;task type&gt;.&lt;status&gt;").
 */
public class WorkflowDefinition implements Serializable {
	private static final long serialVersionUID = 1L;

	private String identifier;
	private String description;
	private IHEClassificationClientDto typeCode;
	private TaskState initTask;
	private String initWorkflowStatus;
	private String taskTypeMap;
	private HashMap<String, TaskDefinition> taskDefinitionMap = new HashMap<String, TaskDefinition>();

	public WorkflowDefinition() {
	}

	public WorkflowDefinition(String identifier, String description, IHEClassificationClientDto typeCode, TaskState initTask,
			String initWorkflowStatus, String taskTypeMap) {
		this.identifier = identifier;
		this.description = description;
		this.typeCode = typeCode;
		this.initTask = initTask;
		this.initWorkflowStatus = initWorkflowStatus;
		this.taskTypeMap = taskTypeMap;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getDescription() {
		return description;
	}

	public IHEClassificationClientDto getTypeCode() {
		return typeCode;
	}

	public TaskState getInitTask() {
		return initTask;
	}

	public String getInitWorkflowStatus() {
		return initWorkflowStatus;
	}

	/**
	 * The value set key of the task types.
	 */
	public String getTaskTypeMap() {
		return taskTypeMap;
	}

	/**
	 * The task definition of the task state ("&lt;task type&gt;.&lt;status&gt;"), or null.
	 */
	public TaskDefinition getTaskDefinition(String taskState) {
		return taskDefinitionMap.get(taskState);
	}

	public void addTaskDefinition(TaskDefinition taskDefinition) {
		taskDefinitionMap.put(taskDefinition.getTaskState(), taskDefinition);
	}

	public Map<String, TaskDefinition> getTaskDefinitionMap() {
		return taskDefinitionMap;
	}
}
