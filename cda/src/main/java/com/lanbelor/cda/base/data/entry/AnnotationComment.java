package com.lanbelor.cda.base.data.entry;

/**
 * A comment (annotation act) with its status.
 */
public class AnnotationComment {

	private String strComment;
	private StatusCode strStatus;

	public String getStrComment() {
		return strComment;
	}

	public void setStrComment(String strComment) {
		this.strComment = strComment;
	}

	public StatusCode getStrStatus() {
		return strStatus;
	}

	public void setStrStatus(StatusCode strStatus) {
		this.strStatus = strStatus;
	}
}
