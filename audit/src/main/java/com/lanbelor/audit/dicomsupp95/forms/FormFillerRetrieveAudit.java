package com.lanbelor.audit.dicomsupp95.forms;

import com.lanbelor.audit.ActiveParticipant;

/**
 * The Form Filler's audit of an RFD Retrieve Form (ITI-34): the form retrieved for the patient with its
 * prepopulation data.
 */
public class FormFillerRetrieveAudit extends FormFillerAudit {

	private FormFillerRetrieveAudit(Builder builder) {
		super(builder);
	}

	@Override
	protected String[] transaction() {
		return new String[] {"ITI-34", "IHE Transactions", "Retrieve Form"};
	}

	public static class Builder extends FormFillerAudit.Builder<Builder> {

		public Builder(int eventOutcomeIndicator, ActiveParticipant destination, ActiveParticipant source) {
			super(eventOutcomeIndicator, destination, source);
		}

		public Builder setPrepopID(String formID) {
			this.formID = formID;
			return this;
		}

		public FormFillerRetrieveAudit build() {
			return new FormFillerRetrieveAudit(this);
		}
	}
}
