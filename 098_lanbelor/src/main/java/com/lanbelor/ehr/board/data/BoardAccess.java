/*
 * Serializable record of one access rule: a participant organisation and user with four
 * independent permission flags, linked to a board type or instance through typePK or instancePK.
 * Every setter returns this, so rules are built by chaining, as asNew does. asNew produces a copy
 * without keys that keeps only the participant and flags, and toString renders a multi-line block
 * that BoardType and BoardInstance append when printing their access lists.
 */
package com.lanbelor.ehr.board.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Stores a data access restriction.
 * 
 */
public class BoardAccess implements Serializable {

	/**
	 * Version for serialization.
	 */
	private static final long serialVersionUID = 6878796914146060598L;

	/**
	 * Keys are null until assigned; asNew leaves all three null.
	 */
	private Integer pk = null;
	private Integer typePK = null;
	private Integer instancePK = null;
	private String participantOrganisation = null;
	private String participantUser = null;
	private Date creationDate = null;
	/**
	 * All four permissions default to false, so a fresh rule grants nothing until a flag is set.
	 */
	private boolean createAccess = false;
	private boolean readAccess = false;
	private boolean writeAccess = false;
	private boolean deleteAccess = false;
	
	public Integer getPk() {
		return pk;
	}
	
	/**
	 * Returning this lets calls chain, for example new
	 * BoardAccess().setReadAccess(true).setWriteAccess(true).
	 */
	public BoardAccess setPk(final Integer pk) {
		this.pk = pk;
		return this;
	}
	
	public Integer getTypePK() {
		return typePK;
	}
	
	public BoardAccess setTypePK(final Integer typePK) {
		this.typePK = typePK;
		return this;
	}
	
	public Integer getInstancePK() {
		return instancePK;
	}
	
	public BoardAccess setInstancePK(final Integer instancePK) {
		this.instancePK = instancePK;
		return this;
	}
	
	public String getParticipantOrganisation() {
		return participantOrganisation;
	}
	
	public BoardAccess setParticipantOrganisation(final String organisation) {
		this.participantOrganisation = organisation;
		return this;
	}
	
	public String getParticipantUser() {
		return participantUser;
	}

	public BoardAccess setParticipantUser(final String participantUser) {
		this.participantUser = participantUser;
		return this;
	}
	
	public Date getCreationDate() {
		return creationDate;
	}
	
	public BoardAccess setCreationDate(final Date creationDate) {
		this.creationDate = creationDate;
		return this;
	}
	
	public boolean isCreateAccess() {
		return createAccess;
	}

	public BoardAccess setCreateAccess(final boolean createAccess) {
		this.createAccess = createAccess;
		return this;
	}

	public boolean isReadAccess() {
		return readAccess;
	}

	public BoardAccess setReadAccess(final boolean readAccess) {
		this.readAccess = readAccess;
		return this;
	}

	public boolean isWriteAccess() {
		return writeAccess;
	}

	public BoardAccess setWriteAccess(final boolean writeAccess) {
		this.writeAccess = writeAccess;
		return this;
	}
	
	public boolean isDeleteAccess() {
		return deleteAccess;
	}
	
	public BoardAccess setDeleteAccess(final boolean deleteAccess) {
		this.deleteAccess = deleteAccess;
		return this;
	}

	/**
	 * Creates a new BoardAccess as a copy of this board access. Attributes pk, typePK, instancePK and creationDate are excluded.
	 * @return new Boardaccess
	 */
	public BoardAccess asNew () {
		
		// Example: a rule with pk 7, typePK 3, a user set and read true yields a copy with the
		// same user and read true, but pk, typePK, instancePK and creation date null; the
		// organisation and user strings are the same references, not copies.
		return new BoardAccess()
			.setParticipantOrganisation(getParticipantOrganisation())
			.setParticipantUser(getParticipantUser())
			.setCreateAccess(isCreateAccess())
			.setReadAccess(isReadAccess())
			.setWriteAccess(isWriteAccess())
			.setDeleteAccess(isDeleteAccess())
			.setCreationDate(null);
		
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		
		// Each line starts with a newline, so blocks appended one after another by the board
		// toString methods stay on separate lines.
		StringBuffer buffer = new StringBuffer();
		buffer.append("\nBoardAccess *************");
		buffer.append("\nPK: " + getPk());
		buffer.append("\nTypePK: " + getTypePK());
		buffer.append("\nInstancePK: " + getInstancePK());
		buffer.append("\nOrganisation: " + getParticipantOrganisation());
		buffer.append("\nUser: " + getParticipantUser());
		buffer.append("\nDate: " + getCreationDate());
		buffer.append("\nCreate: " + isCreateAccess());
		buffer.append("\nRead: " + isReadAccess());
		buffer.append("\nWrite: " + isWriteAccess());
		buffer.append("\nDelete: " + isDeleteAccess());
		return buffer.toString();
	}
}
