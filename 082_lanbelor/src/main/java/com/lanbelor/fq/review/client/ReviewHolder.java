/*
 * Carries one review as the service's JSON describes it: FQReviewConsumer.findReviews has Gson
 * fill these fields by their names, with dates read from milliseconds, so a field renamed here no
 * longer receives its JSON key. Getters and setters are only partly paired. user can be read but
 * never set, and several fields can be set but are seen only through toString. A key missing from
 * the JSON leaves its field at the default, because the constructor sets nothing.
 */
package com.lanbelor.fq.review.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A review of the forward queue review service: a forwarded transaction (STL message and context id)
 * of a use case (NZ-...) that waits for a clearing decision, with the PID segments it concerns, its
 * state, the action selected for it, notes and the user who changed it last.
 */
public class ReviewHolder implements Serializable
{
	private static final long serialVersionUID = -6211618402531947797L;

	/**
	 * Primitive, so a review without an id reads as 0. The tests compare it with the id the
	 * service returns when a review is posted.
	 */
	private int id;
	private Date creationDate;
	private Date eventDate;
	private String newPIDSegment;
	private String oldDonorPIDSegment;
	private String organization;
	private String stlContextID;
	private String stlMessageID;
	private String useCaseID;
	/**
	 * Byte rather than byte, so a review without a state keeps null. updateReview turns the text
	 * of a new state into a Byte the same way, so values outside -128 to 127 fail there.
	 */
	private Byte state;
	private Byte selectedAction;
	private String notes;
	private String user;
	/**
	 * toString prints it as a list of code^codeSystem entries, and it stays null when the JSON has
	 * no codes.
	 */
	private ArrayList<CodeHolder> codes;

	public ReviewHolder()
	{
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setEventDate(Date eventDate) {
		this.eventDate = eventDate;
	}

	public String getNewPIDSegment() {
		return newPIDSegment;
	}

	public void setNewPIDSegment(String newPIDSegment) {
		this.newPIDSegment = newPIDSegment;
	}

	public void setOldDonorPIDSegment(String oldDonorPIDSegment) {
		this.oldDonorPIDSegment = oldDonorPIDSegment;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getStlContextID() {
		return stlContextID;
	}

	public void setStlContextID(String stlContextID) {
		this.stlContextID = stlContextID;
	}

	public String getStlMessageID() {
		return stlMessageID;
	}

	public void setStlMessageID(String stlMessageID) {
		this.stlMessageID = stlMessageID;
	}

	public void setUseCaseID(String useCaseID) {
		this.useCaseID = useCaseID;
	}

	public Byte getState() {
		return state;
	}

	public void setState(Byte state) {
		this.state = state;
	}

	public Byte getSelectedAction() {
		return selectedAction;
	}

	public void setSelectedAction(Byte selectedAction) {
		this.selectedAction = selectedAction;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getUser() {
		return user;
	}

	public void setCodes(ArrayList<CodeHolder> codes) {
		this.codes = codes;
	}

	@Override
	public String toString()
	{
		return "ReviewHolder [id=" + id + ", useCaseID=" + useCaseID + ", state=" + state + ", selectedAction=" + selectedAction
				+ ", organization=" + organization + ", stlMessageID=" + stlMessageID + ", stlContextID=" + stlContextID
				+ ", creationDate=" + creationDate + ", eventDate=" + eventDate + ", user=" + user + ", notes=" + notes
				+ ", codes=" + codes + ", newPIDSegment=" + newPIDSegment + ", oldDonorPIDSegment=" + oldDonorPIDSegment + "]";
	}
}
