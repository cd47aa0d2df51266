/*
 * BoardInstance is a serializable board instance under a board type, holding its entries and
 * access grants. Besides the entry and access lists, it carries a separate remove list for each.
 * Setters return this for chaining.
 */
package com.lanbelor.ehr.base.plugin.board.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BoardInstance implements Serializable
{
	private static final long serialVersionUID = 6878796914146060598L;

	/**
	 * This is the key of the owning board type.
	 */
	private Float typePK = null;
	
	private Float pk = null;
	
	private String name = null;
	private String owner = null;

	private Date creationDate = null;

	/**
	 * All four lists start empty rather than null, so callers can add to them directly. The
	 * setters store the given list reference itself, so later changes to that list show up here.
	 */
	private List<BoardEntry> entryList = new ArrayList<BoardEntry>();
	private List<BoardEntry> removeEntryList = new ArrayList<BoardEntry>();
	
	private List<BoardAccess> accessList = new ArrayList<BoardAccess>();
	private List<BoardAccess> removeAccessList = new ArrayList<BoardAccess>();

	
	public BoardInstance()
	{
		
	}//Constructor
	
	public Float getPk()
	{
		return this.pk;
	}
	
	public BoardInstance setPk(Float pk)
	{
		this.pk = pk;
		return this;
	}

	public Float getTypePK()
	{
		return this.typePK;
	}
	public BoardInstance setTypePK(Float typePK)
	{
		this.typePK = typePK;
		return this;
	}

	public String getName()
	{
		return this.name;
	}
	public BoardInstance setName(String name)
	{
		this.name = name;
		return this;
	}

	public String getOwner()
	{
		return this.owner;
	}
	public BoardInstance setOwner(String owner)
	{
		this.owner = owner;
		return this;
	}

	public Date getCreationDate()
	{
		return this.creationDate;
	}
	public BoardInstance setCreationDate(Date dateCreation)
	{
		this.creationDate = dateCreation;
		return this;
	}

	public List<BoardEntry> getEntryList()
	{
		return this.entryList;
	}
	public BoardInstance setEntryList(List<BoardEntry> entryList)
	{
		this.entryList = entryList;
		return this;
	}

	public List<BoardEntry> getRemoveEntryList()
	{
		return this.removeEntryList;
	}
	public BoardInstance setRemoveEntryList(List<BoardEntry> removeEntryList)
	{
		this.removeEntryList = removeEntryList;
		return this;
	}
	
	
	public List<BoardAccess> getAccessList()
	{
		return this.accessList;
	}
	
	public BoardInstance setAccessList(List<BoardAccess> accessList)
	{
		this.accessList = accessList;
		return this;
	}

	public List<BoardAccess> getRemoveAccessList()
	{
		return this.removeAccessList;
	}
	
	public BoardInstance setRemoveAccessList(List<BoardAccess> removedAccessList)
	{
		this.removeAccessList = removedAccessList;
		return this;
	}
	
	
	@Override
	public String toString()
	{
		// The dump prints the instance fields, then each access grant, then each entry, using
		// their own toString; the two remove lists are not printed. Both lists it iterates must be
		// non-null, since a null passed to a setter makes the loop throw NullPointerException.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("\nBoardInstance ***********");
		
		buffer.append("\nPK: " + this.getPk());
		buffer.append("\nTypePK: " + this.getTypePK());
		buffer.append("\nName: " + this.getName());
		buffer.append("\nOwner: " + this.getOwner());
		buffer.append("\nDate: " + this.getCreationDate());
		
		for (BoardAccess boardAccess : this.getAccessList())
		{
			buffer.append(boardAccess);
		}//for Access
		
		for (BoardEntry boardEntry : this.getEntryList())
		{
			buffer.append(boardEntry);
		}//for Entry
		
		return buffer.toString();
	}

}//BoardInstance
