package com.lanbelor.audit.dicomsupp95.forms;

import com.lanbelor.audit.ActiveParticipant;

/**
 * The Form Filler's audit of an RFD Submit Form (ITI-35): a filled form submitted to the form receiver.
 */
public class FormFillerSubmitAudit extends FormFillerAudit {

	private FormFillerSubmitAudit(Builder builder) {
		super(builder);
	}

	@Override
	protected String[] transaction() {
		return new String[] {"ITI-35", "IHE Transactions", "Submit Form"};
	}

	public static class Builder extends FormFillerAudit.Builder<Builder> {

		public Builder(int eventOutcomeIndicator, ActiveParticipant destination, ActiveParticipant source) {
			super(eventOutcomeIndicator, destination, source);
		}

		public Builder setFormID(String formID) {
			this.formID = formID;
			return this;
		}

		public FormFillerSubmitAudit build() {
			return new FormFillerSubmitAudit(this);
		}
	}
}
