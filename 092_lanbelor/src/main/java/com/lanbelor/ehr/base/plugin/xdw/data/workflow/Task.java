/*
 * Mutable task record whose task type, status and derived "<type>.<status>" key come from
 * TaskState. Scalar fields start null and are filled through setters. The five list fields start
 * as empty ArrayLists, so callers can add to them without a null check. Setters can replace four
 * of them outright; the event history can only be added to through its getter.
 */
package com.lanbelor.ehr.base.plugin.xdw.data.workflow;

import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.IntendedRecipientClientDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A task of an XDW workflow: its type and status, owner and stakeholders, the documents it takes
 * and gives, and its event history.
 */
public class Task extends TaskState {
	private static final long serialVersionUID = 1L;

	private String identifier;
	private String description;
	/**
	 * A boxed Integer, so null means no priority, which is distinct from 0.
	 */
	private Integer priority;
	private AuthorMetadataClientDto actualOwner;
	private AuthorMetadataClientDto createdBy;
	/**
	 * The times are java.util.Date objects, which can be changed in place; the getters return the
	 * stored object itself.
	 */
	private Date createdTime;
	private AuthorMetadataClientDto lastModifiedBy;
	private Date lastModifiedTime;
	/**
	 * A setter given null stores null, after which the getter returns null instead of an empty
	 * list.
	 */
	private List<AuthorMetadataClientDto> taskStakeholderList = new ArrayList<AuthorMetadataClientDto>();
	private List<IntendedRecipientClientDto> notificationRecipientList = new ArrayList<IntendedRecipientClientDto>();
	/**
	 * The getters return the live lists, so adding to a returned list changes this task directly.
	 */
	private List<WorkflowAttachment> inputList = new ArrayList<WorkflowAttachment>();
	private List<WorkflowAttachment> outputList = new ArrayList<WorkflowAttachment>();
	private List<TaskEvent> taskEventHistoryList = new ArrayList<TaskEvent>();

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public AuthorMetadataClientDto getActualOwner() {
		return actualOwner;
	}

	public void setActualOwner(AuthorMetadataClientDto actualOwner) {
		this.actualOwner = actualOwner;
	}

	public AuthorMetadataClientDto getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(AuthorMetadataClientDto createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public AuthorMetadataClientDto getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setLastModifiedBy(AuthorMetadataClientDto lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public Date getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(Date lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public List<AuthorMetadataClientDto> getTaskStakeholderList() {
		return taskStakeholderList;
	}

	public void setTaskStakeholderList(List<AuthorMetadataClientDto> taskStakeholderList) {
		this.taskStakeholderList = taskStakeholderList;
	}

	public List<IntendedRecipientClientDto> getNotificationRecipientList() {
		return notificationRecipientList;
	}

	public void setNotificationRecipientList(List<IntendedRecipientClientDto> notificationRecipientList) {
		this.notificationRecipientList = notificationRecipientList;
	}

	public List<WorkflowAttachment> getInputList() {
		return inputList;
	}

	/**
	 * Stores the passed reference itself, so later changes to that list show up in the task.
	 */
	public void setInputList(List<WorkflowAttachment> inputList) {
		this.inputList = inputList;
	}

	public List<WorkflowAttachment> getOutputList() {
		return outputList;
	}

	public void setOutputList(List<WorkflowAttachment> outputList) {
		this.outputList = outputList;
	}

	/**
	 * There is no setter, so the history stays the list object created at construction, and events
	 * are added through this getter.
	 */
	public List<TaskEvent> getTaskEventHistoryList() {
		return taskEventHistoryList;
	}
}
