/*
 * BoardEntry is a serializable record of one entry on a board instance. It holds a document unique
 * ID and an XDS patient ID, plus an owner, a creation date and a free-text status. Setters return
 * this for chaining, and toString gives a labelled multi-line dump.
 */
package com.lanbelor.ehr.base.plugin.board.data;

import java.io.Serializable;
import java.util.Date;

public class BoardEntry implements Serializable
{
	private static final long serialVersionUID = 6878796914146060598L;

	/**
	 * This is the key of the instance that holds the entry; like pk, it stays null until a setter
	 * fills it.
	 */
	private Float instancePK = null;

	private Float pk = null;
	
	private String xdsPatientID = null;
	private String documentUniqueID = null;

	private String owner = null;

	private Date creationDate = null;

	/**
	 * The status is a plain String, and no set of allowed values is checked here.
	 */
	private String status = null;
	
	public BoardEntry()
	{
		
	}//Constructor
	
	public Float getPk()
	{
		return this.pk;
	}
	
	public BoardEntry setPk(Float pk)
	{
		this.pk = pk;
		return this;
	}

	public Float getInstancePK()
	{
		return this.instancePK;
	}
	public BoardEntry setInstancePK(Float instancePK)
	{
		this.instancePK = instancePK;
		return this;
	}

	public String getXdsPatientID()
	{
		return this.xdsPatientID;
	}
	public BoardEntry setXdsPatientID(String xdsPatientID)
	{
		this.xdsPatientID = xdsPatientID;
		return this;
	}

	public String getDocumentUniqueID()
	{
		return this.documentUniqueID;
	}
	public BoardEntry setDocumentUniqueID(String uniqueID)
	{
		this.documentUniqueID = uniqueID;
		return this;
	}

	public String getOwner()
	{
		return this.owner;
	}
	public BoardEntry setOwner(String owner)
	{
		this.owner = owner;
		return this;
	}

	public Date getCreationDate()
	{
		return this.creationDate;
	}
	public BoardEntry setCreationDate(Date creationDate)
	{
		this.creationDate = creationDate;
		return this;
	}
	
	public String getStatus()
	{
		return this.status;
	}
	public BoardEntry setStatus(String status)
	{
		this.status = status;
		return this;
	}
	
	
	@Override
	public String toString()
	{
		// Each field goes on its own labelled line that starts with a newline, so an entry dump
		// can be appended straight after an instance's text.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("\nBoardEntry **************");
		
		buffer.append("\nPK: " + this.getPk());
		buffer.append("\nInstancePK: " + this.getInstancePK());
		buffer.append("\nPatientID: " + this.getXdsPatientID());
		buffer.append("\nUniqueID: " + this.getDocumentUniqueID());
		buffer.append("\nOwner: " + this.getOwner());
		buffer.append("\nDate: " + this.getCreationDate());
		buffer.append("\nStatus: " + this.getStatus());
		
		return buffer.toString();
	}

}//BoardEntry
