package com.lanbelor.audit.dicomsupp95.forms;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.dicomsupp95.Audit;

import org.w3c.dom.Element;

/**
 * The audit of an IHE RFD Form Filler sending data to a form manager, receiver or archiver (an export):
 * the filler as requesting source, the service as destination, the patient and the form (its id,
 * typed by the RFD transaction).
 */
public abstract class FormFillerAudit extends Audit {

	private final ActiveParticipant destination;
	private final ActiveParticipant source;
	private final String patient;
	private final String formID;

	protected FormFillerAudit(Builder<?> builder) {
		super(builder.eventOutcomeIndicator, builder.auditSourceID, builder.sourceIdCode, builder.auditSourceType);
		this.destination = builder.destination;
		this.source = builder.source;
		this.patient = builder.patient;
		this.formID = builder.formID;
	}

	/**
	 * The RFD transaction: code, code system name, display name.
	 */
	protected abstract String[] transaction();

	@Override
	protected void buildXML(Element root) {
		eventIdentification(root, "R", new String[] {"110106", "DCM", "Export"}, transaction());
		activeParticipant(root, source, true, new String[] {"110153", "DCM", "Source Role ID"});
		activeParticipant(root, destination, false, new String[] {"110152", "DCM", "Destination Role ID"});
		auditSourceIdentification(root);
		if (patient != null)
			participantObject(root, patient, "1", "1", new String[] {"2", "RFC-3881", "Patient Number"}, null, null);
		participantObject(root, formID, "2", "20", transaction(), null, null);
	}

	/**
	 * Collects the values of the audit: the outcome, the destination and the source first.
	 */
	@SuppressWarnings("unchecked")
	public abstract static class Builder<B extends Builder<B>> {

		private final int eventOutcomeIndicator;
		private final ActiveParticipant destination;
		private final ActiveParticipant source;
		private String auditSourceID;
		private String auditSourceType;
		private String sourceIdCode;
		private String patient;
		protected String formID;

		protected Builder(int eventOutcomeIndicator, ActiveParticipant destination, ActiveParticipant source) {
			this.eventOutcomeIndicator = eventOutcomeIndicator;
			this.destination = destination;
			this.source = source;
		}

		public B setAuditSourceID(String auditSourceID) {
			this.auditSourceID = auditSourceID;
			return (B) this;
		}

		public B setAuditSourceType(String auditSourceType) {
			this.auditSourceType = auditSourceType;
			return (B) this;
		}

		/**
		 * The code of the audit source's site.
		 */
		public B setSourceIdCode(String sourceIdCode) {
			this.sourceIdCode = sourceIdCode;
			return (B) this;
		}

		public B setPatient(String patient) {
			this.patient = patient;
			return (B) this;
		}
	}
}
