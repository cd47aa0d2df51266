/*
 * Plain serializable record of one task history entry, with a getter and a setter for each field
 * and no checks between them.
 */
package com.lanbelor.ehr.base.plugin.xdw.data.workflow;

import java.io.Serializable;
import java.util.Date;

/**
 * An event of a task's history (XDW taskEvent): who changed the task to which status, and when.
 * The owners and the principal are in HL7 XCN/XON format.
 */
public class TaskEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * A primitive int, so an identifier that was never set reads as 0, not null.
	 */
	private int eventIdentifier;
	private String taskIdentifier;
	/**
	 * Stored as a Date reference; the getter hands back that same object.
	 */
	private Date eventTime;
	private String eventType;
	private String status;
	private String principal;
	/**
	 * The start owner and end owner are kept in separate fields, so one event can record a move
	 * from one owner to another.
	 */
	private String startOwner;
	private String endOwner;
	/**
	 * Defaults to false; as a primitive it has no unset state.
	 */
	private boolean hasData;

	public int getEventIdentifier() {
		return eventIdentifier;
	}

	public void setEventIdentifier(int eventIdentifier) {
		this.eventIdentifier = eventIdentifier;
	}

	public String getTaskIdentifier() {
		return taskIdentifier;
	}

	public void setTaskIdentifier(String taskIdentifier) {
		this.taskIdentifier = taskIdentifier;
	}

	public Date getEventTime() {
		return eventTime;
	}

	public void setEventTime(Date eventTime) {
		this.eventTime = eventTime;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getStartOwner() {
		return startOwner;
	}

	public void setStartOwner(String startOwner) {
		this.startOwner = startOwner;
	}

	public String getEndOwner() {
		return endOwner;
	}

	public void setEndOwner(String endOwner) {
		this.endOwner = endOwner;
	}

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}
}
