package com.lanbelor.ehr.base.plugin.xdw.data.workflow;

import java.io.Serializable;

/**
 * A task type in a status (XDW): the key of the task definition that holds for it,
 * "&lt;task type&gt;.&lt;status&gt;".
 */
public class TaskState implements Serializable {
	private static final long serialVersionUID = 1L;

	private String taskType;
	private String status;

	public TaskState() {
	}

	public TaskState(String taskType, String status) {
		this.taskType = taskType;
		this.status = status;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTaskState() {
		return taskType + "." + status;
	}
}
