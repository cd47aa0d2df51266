package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;

/**
 * A reaction manifested by an allergy (entryRelationship MFST).
 */
public class Reaction extends Entry {

	private Value reaction;
	private String typeCode;
	private ConceptDescriptor problem;
	private String description;

	public Value getReaction() {
		return reaction;
	}

	public void setReaction(Value reaction) {
		this.reaction = reaction;
	}

	/**
	 * The description of the reaction as given, else the original text of its value, else its display.
	 */
	public String getDescription() {
		if (description != null) return description;
		if (reaction == null) return null;
		if (reaction.getTextData() != null) return reaction.getTextData();
		return reaction.getValue() != null ? reaction.getValue().getDisplay() : null;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	/**
	 * The reaction as a coded problem.
	 */
	public ConceptDescriptor getProblem() {
		return problem;
	}

	public void setProblem(ConceptDescriptor problem) {
		this.problem = problem;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
