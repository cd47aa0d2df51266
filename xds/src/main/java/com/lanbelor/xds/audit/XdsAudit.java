package com.lanbelor.xds.audit;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.audit.dicomsupp95.Audit;

import org.w3c.dom.Element;

/**
 * Audit records of XDS transactions, sent to the configured audit repository. A failing audit is
 * reported and does not fail the transaction.
 */
public class XdsAudit
{
	/**
	 * Audits the export of a submission set to media (ITI-32 Distribute Document Set on Media,
	 * DICOM Export event): the exporting user, the patient and the submission set (the parameter's
	 * participant object). Nothing is audited without a parameter.
	 *
	 * @param outcome the EventOutcomeIndicator code
	 */
	public static void logDocumentExport(XdsAuditParameter parameter, int outcome)
	{
		if(parameter == null)
			return;
		try
		{
			ExportAudit audit = new ExportAudit(outcome, parameter);
			AuditTrail.getInstance().send(audit.getXML().getOwnerDocument(), AuditRepositoryClientConfiguration.getInstance());
		}
		catch(Exception e)
		{
			System.err.println("XdsAudit: export audit of " + parameter + " not sent: " + e);
		}
	}

	private static class ExportAudit extends Audit
	{
		private final XdsAuditParameter parameter;

		ExportAudit(int outcome, XdsAuditParameter parameter)
		{
			super(outcome, parameter.getDeviceId(), null, null);
			this.parameter = parameter;
		}

		@Override
		protected void buildXML(Element root)
		{
			eventIdentification(root, "R", new String[] {"110106", "DCM", "Export"},
					new String[] {"ITI-32", "IHE Transactions", "Distribute Document Set on Media"});
			ActiveParticipant user = parameter.getUser();
			if(user != null)
				activeParticipant(root, user, true, new String[] {"110153", "DCM", "Source Role ID"});
			auditSourceIdentification(root);
			if(parameter.getPatientId() != null)
				participantObject(root, parameter.getPatientId(), "1", "1", new String[] {"2", "RFC-3881", "Patient Number"}, null, null);
			ParticipantObject submissionSet = parameter.getParticipantObject();
			if(submissionSet != null)
				participantObject(root, submissionSet.getParticipantObjectID(), "2", "20",
						new String[] {"urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd", "IHE XDS Metadata", "submission set classificationNode"}, null,
						submissionSet);
		}
	}
}
