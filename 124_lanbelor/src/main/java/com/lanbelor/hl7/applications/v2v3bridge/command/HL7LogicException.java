package com.lanbelor.hl7.applications.v2v3bridge.command;

import ca.uhn.hl7v2.HL7Exception;

/**
 * Adds field repetition, component and subcomponent to the segment name, segment repetition and
 * field position that HL7Exception already holds.
 */
public class HL7LogicException extends HL7Exception {

	private static final long serialVersionUID = 2613891821406212516L;
	
	/**
	 * GetPatientIDs passes -1 for field repetition, component and subcomponent.
	 */
	private int fieldRepetition;
	private int component;
	/**
	 * The -1 default is always overwritten, because both constructors assign subComponent.
	 */
	private int subComponent = -1;
	
	public HL7LogicException(Throwable e, String message, String segment, int sequence, int field, int fieldRepetion, 
			int component, int subComponent, int errorCode) {
		// errorCode becomes the HL7Exception error code, and sequence becomes the segment
		// repetition.
		super(message, errorCode, e);
		setSegmentName(segment);
		setSegmentRepetition(sequence);
		setFieldPosition(field);
		this.fieldRepetition = fieldRepetion;
		this.component = component;
		this.subComponent = subComponent;
	}
	
	public HL7LogicException(String message, String segment, int sequence, int field, int fieldRepetion, 
			int component, int subComponent, int errorCode) {
		super(message, errorCode);
		setSegmentName(segment);
		setSegmentRepetition(sequence);
		setFieldPosition(field);
		this.fieldRepetition = fieldRepetion;
		this.component = component;
		this.subComponent = subComponent;
	}

	

	/**
	 * The segment of the error (HAPI keeps it in the location of the exception).
	 */
	public String getSegmentName() {
		return getLocation().getSegmentName();
	}

	public int getSegmentRepetition() {
		return getLocation().getSegmentRepetition();
	}

	public int getFieldPosition() {
		return getLocation().getField();
	}

	/**
	 * @return the fieldRepetition
	 */
	public int getFieldRepetition() {
		return fieldRepetition;
	}

	/**
	 * @param fieldRepetition the fieldRepetition to set
	 */
	public void setFieldRepetition(int fieldRepetition) {
		this.fieldRepetition = fieldRepetition;
	}

	/**
	 * @return the component
	 */
	public int getComponent() {
		return component;
	}

	/**
	 * @param component the component to set
	 */
	public void setComponent(int component) {
		this.component = component;
	}

	/**
	 * @return the subComponent
	 */
	public int getSubComponent() {
		return subComponent;
	}

	/**
	 * @param subComponent the subComponent to set
	 */
	public void setSubComponent(int subComponent) {
		this.subComponent = subComponent;
	}

}
