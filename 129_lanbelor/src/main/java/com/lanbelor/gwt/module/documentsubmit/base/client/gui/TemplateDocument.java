/*
 * Pairs a document DTO with the ID, name and MIME type of its file. Two instances are equal, and
 * are ordered, solely by the creation-time string copied from the document at construction.
 */
package com.lanbelor.gwt.module.documentsubmit.base.client.gui;

import com.melvitro.cldtoehr.xds.DocumentClientDto;

public class TemplateDocument implements Comparable<TemplateDocument> {
	private DocumentClientDto document = null;
	private String date = null;
	private String fileID = null;
	private String fileName = null;
	private String mimeType = null;

	public TemplateDocument(DocumentClientDto document, String fileID, String fileName, String mimeType) {
		this.setDocument(document);
		// The date is copied once, so a later setDocument does not change it, although toString
		// reads the current document's time.
		this.setCreationDate(document.getCreationTime());
		this.setFileID(fileID);
		this.setFileName(fileName);
		this.setMimeType(mimeType);
	}

	public DocumentClientDto getDocument() {
		return document;
	}

	public void setDocument(DocumentClientDto document) {
		this.document = document;
	}

	public String getCreationDate() {
		return date;
	}

	public void setCreationDate(String date) {
		this.date = date;
	}

	public String getFileID() {
		return fileID;
	}

	public void setFileID(String fileID) {
		this.fileID = fileID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	@Override
	public boolean equals(Object obj) {
		return ((TemplateDocument)obj).getCreationDate().equals(this.getCreationDate());
	}

	@Override
	public int hashCode() {
		return this.getCreationDate() == null ? 0 : this.getCreationDate().hashCode();
	}

	public int compareTo(TemplateDocument td) {
		// Compares the stored date strings as plain text, so equal dates give 0, matching equals.
		return this.getCreationDate().compareTo(td.getCreationDate());
	}

	@Override
	public String toString() {
		return this.fileName + " - " + document.getCreationTime();
	}
}
