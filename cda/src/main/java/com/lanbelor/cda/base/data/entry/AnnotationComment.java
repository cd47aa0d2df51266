/*
 * Pairs a comment text with a status value; both start as null and are read and written through
 * the accessors without any checks.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.constant.EnumStatusCode;

import java.io.Serializable;
/**
 * A comment (annotation act) with its status.
 */
public class AnnotationComment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String strComment;
	private EnumStatusCode strStatus;

	public String getStrComment() {
		return strComment;
	}

	public void setStrComment(String strComment) {
		this.strComment = strComment;
	}

	public EnumStatusCode getStrStatus() {
		return strStatus;
	}

	public void setStrStatus(EnumStatusCode strStatus) {
		this.strStatus = strStatus;
	}
}
