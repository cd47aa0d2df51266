/*
 * Serializable holder for one board entry: the instance it belongs to via instancePK, an XDS
 * patient id and a document unique id that identify the document, plus owner, creation date and a
 * free-text status. Setters return this for chaining, and toString gives the multi-line block that
 * BoardInstance appends for each entry.
 */
package com.lanbelor.ehr.board.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Wraps a board entry. Each board entry points to a document and holds its owner and creation date.
 * 
 */
public class BoardEntry implements Serializable {

	/**
	 * Version for serialization.
	 */
	private static final long serialVersionUID = 6878796914146060598L;

	/**
	 * All fields start null and nothing here checks them; toString prints "null" for any value not
	 * set.
	 */
	private Integer pk = null;
	private Integer instancePK = null;
	private String xdsPatientID = null;
	private String documentUniqueID = null;
	private String owner = null;
	private Date creationDate = null;
	/**
	 * Stored exactly as given; no set of allowed values is enforced in this class.
	 */
	private String status = null;

	public Integer getPk() {
		return pk;
	}
	
	public BoardEntry setPk(final Integer pk) {
		this.pk = pk;
		return this;
	}
	
	public Integer getInstancePK() {
		return instancePK;
	}
	
	public BoardEntry setInstancePK(final Integer instancePK) {
		this.instancePK = instancePK;
		return this;
	}
	
	public String getXdsPatientID() {
		return xdsPatientID;
	}
	
	public BoardEntry setXdsPatientID(final String xdsPatientID) {
		this.xdsPatientID = xdsPatientID;
		return this;
	}
	
	public String getDocumentUniqueID() {
		return documentUniqueID;
	}
	
	public BoardEntry setDocumentUniqueID(final String documentUniqueID) {
		this.documentUniqueID = documentUniqueID;
		return this;
	}
	
	public String getOwner() {
		return owner;
	}
	
	public BoardEntry setOwner(final String owner) {
		this.owner = owner;
		return this;
	}
	
	public Date getCreationDate() {
		return creationDate;
	}
	
	public BoardEntry setCreationDate(final Date creationDate) {
		this.creationDate = creationDate;
		return this;
	}
	
	/**
	 * @return status of the document
	 */
	public String getStatus() {
	    return status;
	}
	
	/**
	 * Sets the status of the document.
	 * @param status status of the document
	 * @return self
	 */
	public BoardEntry setStatus(final String status) {
	    this.status=status;
	    return this;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		
		// Starts each line with a newline so entries appended after an instance header stay on
		// separate lines.
		StringBuffer buffer = new StringBuffer();
		buffer.append("\nBoardEntry **************");
		buffer.append("\nPK: " + getPk());
		buffer.append("\nInstancePK: " + getInstancePK());
		buffer.append("\nPatientID: " + getXdsPatientID());
		buffer.append("\nUniqueID: " + getDocumentUniqueID());
		buffer.append("\nOwner: " + getOwner());
		buffer.append("\nDate: " + getCreationDate());
		buffer.append("\nStatus: " + getStatus());
		return buffer.toString();
		
	}
	
}
