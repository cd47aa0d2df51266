package com.lanbelor.cda.base.data;

import java.io.Serializable;

/**
 * A &lt;value&gt; of an observation: its xsi:type (CD, ST, PQ, IVL_PQ, REAL, ...), the value (a code, or the value text as display), the unit of a physical quantity (as code) and the original text.
 */
public class Value implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dataType;
	private ConceptDescriptor value;
	private ConceptDescriptor unit;
	private String textData;

	public Value() {
	}

	/**
	 * A value given as text, taken as its code and display.
	 */
	public Value(String dataType, String value) {
		this.dataType = dataType;
		this.value = new ConceptDescriptor(value, value);
	}

	public Value(String dataType, ConceptDescriptor value) {
		this.dataType = dataType;
		this.value = value;
	}

	public Value(String dataType, ConceptDescriptor value, ConceptDescriptor unit) {
		this.dataType = dataType;
		this.value = value;
		this.unit = unit;
	}

	/**
	 * A value given as text: the value as display, the unit (may be null) as unit code.
	 */
	public Value(String dataType, String value, String unit) {
		this.dataType = dataType;
		this.value = new ConceptDescriptor(null, value, null, null);
		this.unit = unit != null ? new ConceptDescriptor(unit, null, null, null) : null;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public ConceptDescriptor getValue() {
		return value;
	}

	public void setValue(ConceptDescriptor value) {
		this.value = value;
	}

	public ConceptDescriptor getUnit() {
		return unit;
	}

	public void setUnit(ConceptDescriptor unit) {
		this.unit = unit;
	}

	/**
	 * The original or element text, null when there is none.
	 */
	public String getTextData() {
		return textData;
	}

	public void setTextData(String textData) {
		this.textData = textData;
	}

	/**
	 * Whether the value holds a code, a value text or an original text.
	 */
	public boolean hasValue() {
		return (value != null && value.hasValue()) || (textData != null && !textData.isEmpty());
	}
}
