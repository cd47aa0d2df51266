package com.lanbelor.ehr.base.plugin.xdw.data.workflow;

import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.io.Serializable;
import java.util.Date;

/**
 * A document referenced as input or output of a task, with who attached it and when.
 */
public class WorkflowAttachment implements Serializable {
	private static final long serialVersionUID = 1L;

	private DocumentClientDto document;
	private String attachedBy;
	private Date attachedTime;

	public WorkflowAttachment() {
	}

	public WorkflowAttachment(DocumentClientDto document) {
		this.document = document;
	}

	public DocumentClientDto getDocument() {
		return document;
	}

	/**
	 * The class code of the document.
	 */
	public IHEClassificationClientDto getClassCode() {
		return document == null ? null : document.getClassCode();
	}

	public String getAttachedBy() {
		return attachedBy;
	}

	public void setAttachedBy(String attachedBy) {
		this.attachedBy = attachedBy;
	}

	public Date getAttachedTime() {
		return attachedTime;
	}

	public void setAttachedTime(Date attachedTime) {
		this.attachedTime = attachedTime;
	}
}
