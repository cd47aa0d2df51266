/*
 * Holds one allergy entry as plain mutable state. Setters store references as given, and the
 * reaction list starts empty and is filled by callers through its getter. hasValue decides whether
 * the entry carries content by looking only at the agent and the reactions.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.constant.EnumStatusCode;

import java.util.ArrayList;
import java.util.Date;

/**
 * An allergy concern act with its allergy observation: the agent and the manifested reactions.
 */
public class Allergy extends Entry {

	private EnumStatusCode statusCode;
	private Date effectiveTime;
	private Date endTime;
	private ConceptDescriptor agent;
	private ConceptDescriptor intoleranceType;
	private Value allergyDescription;
	private Value severity;
	private Value status;
	/**
	 * Created with the object and never replaced, since there is no setter, so
	 * getManifestedReactionList never returns null; callers add reactions to the returned list
	 * directly.
	 */
	private ArrayList<Reaction> manifestedReactionList = new ArrayList<>();

	public EnumStatusCode getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(EnumStatusCode statusCode) {
		this.statusCode = statusCode;
	}

	public Date getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(Date effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * The code of the participating agent (playingEntity).
	 */
	public ConceptDescriptor getAgent() {
		return agent;
	}

	public void setAgent(ConceptDescriptor agent) {
		this.agent = agent;
	}

	/**
	 * Whether the allergy names an agent or a reaction.
	 */
	public boolean hasValue() {
		// Description, severity, status and the times are not consulted. An allergy with only a
		// severity set returns false, while one reaction in the list returns true even with no
		// agent.
		return (agent != null && agent.hasValue()) || !manifestedReactionList.isEmpty();
	}

	public ArrayList<Reaction> getManifestedReactionList() {
		return manifestedReactionList;
	}

	public ConceptDescriptor getIntoleranceType() {
		return intoleranceType;
	}

	public void setIntoleranceType(ConceptDescriptor intoleranceType) {
		this.intoleranceType = intoleranceType;
	}

	public Value getAllergyDescription() {
		return allergyDescription;
	}

	public void setAllergyDescription(Value allergyDescription) {
		this.allergyDescription = allergyDescription;
	}

	public Value getSeverity() {
		return severity;
	}

	public void setSeverity(Value severity) {
		this.severity = severity;
	}

	/**
	 * The clinical status.
	 */
	public Value getStatus() {
		return status;
	}

	public void setStatus(Value status) {
		this.status = status;
	}
}
