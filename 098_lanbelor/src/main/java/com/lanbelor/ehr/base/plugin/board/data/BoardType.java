/*
 * BoardType is a serializable top-level board definition with a key, name, owner and creation
 * date. It also holds its access grants, a separate remove list of grants, and its board
 * instances. Setters return this for chaining, and toString dumps the type together with
 * everything nested below it.
 */
package com.lanbelor.ehr.base.plugin.board.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BoardType implements Serializable
{
	private static final long serialVersionUID = 51958683302983894L;

	private Float pk = null;
	
	private String name = null;
	private String owner = null;

	private Date creationDate = null;

	/**
	 * The lists start empty, not null, and the setters store the given list reference without
	 * copying it.
	 */
	private List<BoardAccess> accessList = new ArrayList<BoardAccess>();
	private List<BoardAccess> removeAccessList = new ArrayList<BoardAccess>();
	
	/**
	 * Instances have no remove list here, unlike the access grants.
	 */
	private List<BoardInstance> instanceList = new ArrayList<BoardInstance>();
	
	public BoardType()
	{
		
	}//Constructor
	
	public Float getPk()
	{
		return this.pk;
	}
	
	public BoardType setPk(Float pk)
	{
		this.pk = pk;
		return this;
	}

	public String getName()
	{
		return this.name;
	}
	public BoardType setName(String name)
	{
		this.name = name;
		return this;
	}

	public String getOwner()
	{
		return this.owner;
	}
	public BoardType setOwner(String owner)
	{
		this.owner = owner;
		return this;
	}

	public Date getCreationDate()
	{
		return this.creationDate;
	}
	public BoardType setCreationDate(Date dateCreation)
	{
		this.creationDate = dateCreation;
		return this;
	}

	public List<BoardAccess> getAccessList()
	{
		return this.accessList;
	}
	
	public BoardType setAccessList(List<BoardAccess> accessList)
	{
		this.accessList = accessList;
		return this;
	}

	
	public List<BoardAccess> getRemoveAccessList()
	{
		return this.removeAccessList;
	}
	
	public BoardType setRemoveAccessList(List<BoardAccess> removedAccessList)
	{
		this.removeAccessList = removedAccessList;
		return this;
	}
	
	
	public List<BoardInstance> getInstanceList()
	{
		return this.instanceList;
	}
	
	public BoardType setInstanceList(List<BoardInstance> instanceList)
	{
		this.instanceList = instanceList;
		return this;
	}

	
	@Override
	public String toString()
	{
		// The dump nests: each instance appended here prints its own grants and entries, so one
		// type's text can include every entry below it. The remove list is left out, and a null
		// access list or instance list makes the loop throw NullPointerException.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("\nBoardType ***************");
		
		buffer.append("\nPK: " + this.getPk());
		buffer.append("\nName: " + this.getName());
		buffer.append("\nOwner: " + this.getOwner());
		buffer.append("\nDate: " + this.getCreationDate());
		
		for (BoardAccess boardAccess : this.getAccessList())
		{
			buffer.append(boardAccess);
		}//for Access
		
		for (BoardInstance boardInstance : this.getInstanceList())
		{
			buffer.append(boardInstance);
		}//for Instance
		
		return buffer.toString();
	}

}//BoardType
