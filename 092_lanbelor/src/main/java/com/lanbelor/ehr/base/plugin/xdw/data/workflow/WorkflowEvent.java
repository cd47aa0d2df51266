package com.lanbelor.ehr.base.plugin.xdw.data.workflow;

import java.io.Serializable;
import java.util.Date;

/**
 * An entry of the workflow document's history (XDW documentEvent): the workflow status changed
 * from the previous to the actual one by the task event of the given identifier and type.
 */
public class WorkflowEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private String identifier;
	private Date eventTime;
	private String author;
	private String taskEventType;
	private String previousStatus;
	private String actualStatus;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public Date getEventTime() {
		return eventTime;
	}

	public void setEventTime(Date eventTime) {
		this.eventTime = eventTime;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTaskEventType() {
		return taskEventType;
	}

	public void setTaskEventType(String taskEventType) {
		this.taskEventType = taskEventType;
	}

	public String getPreviousStatus() {
		return previousStatus;
	}

	public void setPreviousStatus(String previousStatus) {
		this.previousStatus = previousStatus;
	}

	public String getActualStatus() {
		return actualStatus;
	}

	public void setActualStatus(String actualStatus) {
		this.actualStatus = actualStatus;
	}
}
