package com.lanbelor.audit.dicomsupp95.forms;

import com.lanbelor.audit.ActiveParticipant;

/**
 * The Form Filler's audit of an RFD Archive Form (ITI-36): a filled form sent to the form archiver.
 */
public class FormFillerArchiveAudit extends FormFillerAudit {

	private FormFillerArchiveAudit(Builder builder) {
		super(builder);
	}

	@Override
	protected String[] transaction() {
		return new String[] {"ITI-36", "IHE Transactions", "Archive Form"};
	}

	public static class Builder extends FormFillerAudit.Builder<Builder> {

		public Builder(int eventOutcomeIndicator, ActiveParticipant destination, ActiveParticipant source) {
			super(eventOutcomeIndicator, destination, source);
		}

		public Builder setFormID(String formID) {
			this.formID = formID;
			return this;
		}

		public FormFillerArchiveAudit build() {
			return new FormFillerArchiveAudit(this);
		}
	}
}
