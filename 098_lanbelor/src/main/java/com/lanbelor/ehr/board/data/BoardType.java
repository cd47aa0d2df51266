/*
 * Serializable board type that holds access rules, a list of rules marked for removal and its
 * board instances. Setters return this for chaining and list getters return the live lists.
 * toString nests its output: the type header, each access rule, then each instance, whose own
 * toString prints its rules and entries in turn.
 */
package com.lanbelor.ehr.board.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Wraps a board type. Each board type has a name, an owner and a creation date. Each type has board 
 * instances and board access rules (to determine permissions for given users and organizations).
 *  
 */
public class BoardType implements Serializable {
	
	/**
	 * Version for serialization.
	 */
	private static final long serialVersionUID = 51958683302983894L;

	private Integer pk = null;
	private String name = null;
	private String owner = null;
	private Date creationDate = null;
	/**
	 * Lists start empty, so callers can add to them at once; setters keep the given reference as
	 * is.
	 */
	private List<BoardAccess> accessList = new ArrayList<BoardAccess>();
	private List<BoardAccess> removeAccessList = new ArrayList<BoardAccess>();
	/**
	 * Each instance carries its own typePK; nothing in this class keeps it equal to this type's
	 * pk.
	 */
	private List<BoardInstance> instanceList = new ArrayList<BoardInstance>();

	public Integer getPk() {
		return pk;
	}
	
	public BoardType setPk(final Integer pk) {
		this.pk = pk;
		return this;
	}
	
	public String getName() {
		return name;
	}
	
	public BoardType setName(final String name) {
		this.name = name;
		return this;
	}

	public String getOwner() {
		return owner;
	}

	public BoardType setOwner(final String owner) {
		this.owner = owner;
		return this;
	}

	public Date getCreationDate() {
		return creationDate;
	}
	
	public BoardType setCreationDate(final Date creationDate) {
		this.creationDate = creationDate;
		return this;
	}
	
	public List<BoardAccess> getAccessList() {
		return accessList;
	}
	
	public BoardType setAccessList(final List<BoardAccess> accessList) {
		this.accessList = accessList;
		return this;
	}

	public List<BoardAccess> getRemoveAccessList() {
		return removeAccessList;
	}

	public BoardType setRemoveAccessList(List<BoardAccess> removedAccessList) {
		this.removeAccessList = removedAccessList;
		return this;
	}

	public List<BoardInstance> getInstanceList() {
		return instanceList;
	}
	
	public BoardType setInstanceList(final List<BoardInstance> instanceList) {
		this.instanceList = instanceList;
		return this;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("\nBoardType ***************");
		buffer.append("\nPK: " + getPk());
		buffer.append("\nName: " + getName());
		buffer.append("\nOwner: " + getOwner());
		buffer.append("\nDate: " + getCreationDate());
		// Example: a type with one rule and two instances, each holding one entry, prints the type
		// header, one BoardAccess block, then for each instance its header, rules and entry, all
		// separated by the leading newlines.
		for (BoardAccess access : getAccessList()) buffer.append(access);
		for (BoardInstance instance : getInstanceList()) buffer.append(instance);
		return buffer.toString();
	}
	
}
