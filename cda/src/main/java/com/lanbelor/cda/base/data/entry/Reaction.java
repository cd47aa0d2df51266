package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.Value;

/**
 * A reaction manifested by an allergy (entryRelationship MFST).
 */
public class Reaction extends Entry {

	private Value reaction;
	private String typeCode;

	public Value getReaction() {
		return reaction;
	}

	public void setReaction(Value reaction) {
		this.reaction = reaction;
	}

	/**
	 * The text of the reaction: the original text of its value, else its display.
	 */
	public String getDescription() {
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
}
