package com.lanbelor.mdr.handler.teleconsultation;

/**
 * Where a value stands in an HL7 v2 message: the segment and its repetition, the field and its
 * repetition, the component and the subcomponent (as the Terser counts them).
 */
public class HL7FieldIdentification {
	private String segment;
	private int segmentRepetition;
	private int field;
	private int fieldRepetition;
	private int component;
	private int subcomponent;

	public HL7FieldIdentification(String segment, int segmentRepetition, int field, int fieldRepetition, int component, int subcomponent) {
		this.segment = segment;
		this.segmentRepetition = segmentRepetition;
		this.field = field;
		this.fieldRepetition = fieldRepetition;
		this.component = component;
		this.subcomponent = subcomponent;
	}

	public String getSegment() {
		return segment;
	}

	public int getSegmentRepetition() {
		return segmentRepetition;
	}

	public int getField() {
		return field;
	}

	public int getFieldRepetition() {
		return fieldRepetition;
	}

	public int getComponent() {
		return component;
	}

	public int getSubcomponent() {
		return subcomponent;
	}
}
