/*
 * Serializable board instance that belongs to a type through typePK and carries its entries and
 * access rules as lists, with separate lists for entries and rules marked for removal. Setters
 * return this for chaining. Lists start empty and the getters hand out the live lists, so callers
 * can add or remove items directly rather than through setters. toString prints the instance
 * fields, then each access rule, then each entry, reusing their own toString blocks.
 */
package com.lanbelor.ehr.board.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Wraps a board instance. Each instance has a name, an owner and a creation date. Each instance is related to one board type and
 * has board entries (pointing to documents) and board access rules (to determine permissions for given users and organizations).
 * 
 */
public class BoardInstance implements Serializable {

	/**
	 * Version for serialization.
	 */
	private static final long serialVersionUID = 6878796914146060598L;

	private Integer pk = null;
	private Integer typePK = null;
	private String name = null;
	private String owner = null;
	private Date creationDate = null;
	/**
	 * Initialised to empty lists so a new instance can be filled without null checks; a setter
	 * replaces the list reference itself, null included.
	 */
	private List<BoardEntry> entryList = new ArrayList<BoardEntry>();
	/**
	 * Kept apart from entryList and not printed by toString.
	 */
	private List<BoardEntry> removeEntryList = new ArrayList<BoardEntry>();
	private List<BoardAccess> accessList = new ArrayList<BoardAccess>();
	private List<BoardAccess> removeAccessList = new ArrayList<BoardAccess>();

	public Integer getPk() {
		return pk;
	}
	
	public BoardInstance setPk(final Integer pk) {
		this.pk = pk;
		return this;
	}
	
	public Integer getTypePK() {
		return typePK;
	}
	
	public BoardInstance setTypePK(final Integer typePK) {
		this.typePK = typePK;
		return this;
	}
	
	public String getName() {
		return name;
	}
	
	public BoardInstance setName(final String name) {
		this.name = name;
		return this;
	}

	public String getOwner() {
		return owner;
	}

	public BoardInstance setOwner(final String owner) {
		this.owner = owner;
		return this;
	}

	public Date getCreationDate() {
		return creationDate;
	}
	
	public BoardInstance setCreationDate(final Date creationDate) {
		this.creationDate = creationDate;
		return this;
	}
	
	public List<BoardEntry> getEntryList() {
		return entryList;
	}
	
	/**
	 * Stores the caller's list without copying, so later changes to that list show up here.
	 */
	public BoardInstance setEntryList(final List<BoardEntry> entryList) {
		this.entryList = entryList;
		return this;
	}

	public List<BoardEntry> getRemoveEntryList() {
		return removeEntryList;
	}

	public BoardInstance setRemoveEntryList(final List<BoardEntry> removeEntryList) {
		this.removeEntryList = removeEntryList;
		return this;
	}

	public List<BoardAccess> getAccessList() {
		return accessList;
	}
	
	public BoardInstance setAccessList(final List<BoardAccess> accessList) {
		this.accessList = accessList;
		return this;
	}

	public List<BoardAccess> getRemoveAccessList() {
		return removeAccessList;
	}

	public BoardInstance setRemoveAccessList(List<BoardAccess> removedAccessList) {
		this.removeAccessList = removedAccessList;
		return this;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("\nBoardInstance ***********");
		buffer.append("\nPK: " + getPk());
		buffer.append("\nTypePK: " + getTypePK());
		buffer.append("\nName: " + getName());
		buffer.append("\nOwner: " + getOwner());
		buffer.append("\nDate: " + getCreationDate());
		// Both loops iterate the lists, so accessList and entryList must be non-null when toString
		// runs; the removal lists are not printed.
		for (BoardAccess access : getAccessList()) buffer.append(access);
		for (BoardEntry entry : getEntryList()) buffer.append(entry);
		return buffer.toString();
	}
	
}
