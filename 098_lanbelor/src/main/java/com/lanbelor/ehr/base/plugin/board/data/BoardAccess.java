/*
 * BoardAccess is a serializable record of one access grant on a board. It holds who the grant
 * applies to (an organisation and a user), the type key or instance key it belongs to, and a
 * creation date. It also holds four separate create, read, write and delete flags. Setters return
 * this so a grant can be built in one chain, and asNew gives a copy without keys or date.
 */
package com.lanbelor.ehr.base.plugin.board.data;

import java.io.Serializable;
import java.util.Date;

public class BoardAccess implements Serializable
{
	private static final long serialVersionUID = 6878796914146060598L;

	/**
	 * Keys are boxed Floats that default to null; asNew relies on this to give a copy with no
	 * keys.
	 */
	private Float pk = null;
	
	/**
	 * These are the keys of the owning type and the owning instance. This class does not check
	 * which of the two is set.
	 */
	private Float typePK = null;
	private Float instancePK = null;

	private String participantOrganisation = null;
	private String participantUser = null;

	private Date creationDate = null;
	
	/**
	 * All four rights start false, so a fresh grant allows nothing until a setter turns a right
	 * on.
	 */
	private boolean createAccess = false;
	private boolean readAccess = false;
	private boolean writeAccess = false;
	private boolean deleteAccess = false;

	
	public Float getPk()
	{
		return this.pk;
	}
	
	public BoardAccess setPk(Float pk)
	{
		this.pk = pk;
		return this;
	}

	public Float getTypePK()
	{
		return this.typePK;
	}
	public BoardAccess setTypePK(Float typePK)
	{
		this.typePK = typePK;
		return this;
	}

	public Float getInstancePK()
	{
		return this.instancePK;
	}
	public BoardAccess setInstancePK(Float instancePK)
	{
		this.instancePK = instancePK;
		return this;
	}

	public String getParticipantOrganisation()
	{
		return this.participantOrganisation;
	}
	public BoardAccess setParticipantOrganisation(String participantOrganisation)
	{
		this.participantOrganisation = participantOrganisation;
		return this;
	}

	public String getParticipantUser()
	{
		return this.participantUser;
	}
	public BoardAccess setParticipantUser(String participantUser)
	{
		this.participantUser = participantUser;
		return this;
	}

	public Date getCreationDate()
	{
		return this.creationDate;
	}
	public BoardAccess setCreationDate(Date date)
	{
		this.creationDate = date;
		return this;
	}
	
	public boolean isCreateAccess()
	{
		return this.createAccess;
	}
	public BoardAccess setCreateAccess(boolean createAccess)
	{
		this.createAccess = createAccess;
		return this;
	}
	
	public boolean isReadAccess()
	{
		return this.readAccess;
	}
	public BoardAccess setReadAccess(boolean readAccess)
	{
		this.readAccess = readAccess;
		return this;
	}
	
	public boolean isWriteAccess()
	{
		return this.writeAccess;
	}
	public BoardAccess setWriteAccess(boolean writeAccess)
	{
		this.writeAccess = writeAccess;
		return this;
	}

	public boolean isDeleteAccess()
	{
		return this.deleteAccess;
	}
	public BoardAccess setDeleteAccess(boolean deleteAccess)
	{
		this.deleteAccess = deleteAccess;
		return this;
	}

	
	/**
	 * The copy keeps the participant and the four rights, leaves pk, typePK and instancePK null,
	 * and clears the date. For example, a grant with pk 5.0, typePK 2.0, user "u1" and read true
	 * becomes a grant with user "u1", read true and no keys.
	 */
	public BoardAccess asNew()
	{
		BoardAccess boardAccessNew = new BoardAccess()
										.setParticipantOrganisation(this.getParticipantOrganisation())
										.setParticipantUser(this.getParticipantUser())
										.setCreateAccess(this.isCreateAccess())
										.setReadAccess(this.isReadAccess())
										.setWriteAccess(this.isWriteAccess())
										.setDeleteAccess(this.isDeleteAccess())
										.setCreationDate(null);

		return boardAccessNew;
	}

	
	@Override
	public String toString()
	{
		// The dump puts one labelled line per field. Null fields print as the word null, because
		// string concatenation converts them that way.
		StringBuffer buffer = new StringBuffer();

		buffer.append("\nBoardAccess *************");

		buffer.append("\nPK: " + this.getPk());
		buffer.append("\nTypePK: " + this.getTypePK());
		buffer.append("\nInstancePK: " + this.getInstancePK());
		buffer.append("\nOrganisation: " + this.getParticipantOrganisation());
		buffer.append("\nUser: " + this.getParticipantUser());
		buffer.append("\nDate: " + this.getCreationDate());

		buffer.append("\nCreate: " + this.isCreateAccess());
		buffer.append("\nRead: " + this.isReadAccess());
		buffer.append("\nWrite: " + this.isWriteAccess());
		buffer.append("\nDelete: " + this.isDeleteAccess());
		
		return buffer.toString();
	}
	
}//BoardAccess
