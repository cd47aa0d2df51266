package com.lanbelor.gwt.module.common.json;

/**
 * One fitness observation as JSONParserFitnessData reads it: the observation's date and time and
 * its value quantity, both as the raw text of the JSON.
 */
public class FitnessResource {

	private String dateTime;
	private ValueQuantity valueQuantity;

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public ValueQuantity getValueQuantity() {
		return valueQuantity;
	}

	public void setValueQuantity(ValueQuantity valueQuantity) {
		this.valueQuantity = valueQuantity;
	}

	/**
	 * The observation's "valueQuantity": its value.
	 */
	public static class ValueQuantity {

		private String value;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
