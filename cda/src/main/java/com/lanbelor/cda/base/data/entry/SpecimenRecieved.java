/*
 * Holds one receipt of a specimen: the time it was received and an optional annotation comment.
 * Specimen creates a receipt when one is needed, keeps its receipts in a list, and fills these
 * fields through its own setters.
 */
package com.lanbelor.cda.base.data.entry;

import java.io.Serializable;
import java.util.Date;

/**
 * The receipt of a specimen (act of specimen receipt).
 */
public class SpecimenRecieved implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date datRecievedDateTime;
	private AnnotationComment objAnnotationComment;

	public Date getDatRecievedDateTime() {
		return datRecievedDateTime;
	}

	public void setDatRecievedDateTime(Date datRecievedDateTime) {
		this.datRecievedDateTime = datRecievedDateTime;
	}

	public AnnotationComment getObjAnnotationComment() {
		return objAnnotationComment;
	}

	public void setObjAnnotationComment(AnnotationComment objAnnotationComment) {
		this.objAnnotationComment = objAnnotationComment;
	}
}
