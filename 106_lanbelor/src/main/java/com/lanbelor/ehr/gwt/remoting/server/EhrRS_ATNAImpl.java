/*
 * Builds one audit-trail report for a patient. It turns each patient identifier into an HL7 CX
 * string and queries the A2R2 client plugin once per identifier. Every returned event is appended
 * to a single list of HTML lines. That list, with the patient's names and birth date, goes to the
 * file templating plugin, and the URL it returns is wrapped in a ReportRsp.
 */
package com.lanbelor.ehr.gwt.remoting.server;

import com.lanbelor.a2r2.client.data.QueryRequest;
import com.lanbelor.ehr.base.plugin.a2r2client.A2R2ClientEBPAccess;
import com.lanbelor.ehr.base.plugin.a2r2client.A2R2ClientEBPCreator;
import com.lanbelor.ehr.base.plugin.a2r2client.data.A2R2ClientQueryAuditEventsRq;
import com.lanbelor.ehr.base.plugin.atna.data.ATPatRq;
import com.lanbelor.ehr.base.plugin.filetemplating.FileTemplatingEBPAccess;
import com.lanbelor.ehr.base.plugin.filetemplating.FileTemplatingEBPCreator;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateCreationRq;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateId;
import com.lanbelor.ehr.base.plugin.filetemplating.data.FileTemplateValue;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_ATNA;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.cldtoa2r2.a2r2.AuditEventClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The audit trail service: the audit records of a patient (each of its ids) queried at the audit record repository
 * through the session's A2R2 client plugin (083), rendered as the file templating plugin's (114) audit trail template,
 * whose loader URI the screen opens.
 */
public class EhrRS_ATNAImpl extends SpiritRemoteServiceServlet implements EhrRS_ATNA {

	/**
	 * Fixed serialization version for this servlet class.
	 */
	private static final long serialVersionUID = 1L;

	@Override
	public ReportRsp queryAuditTrailsOfPatient(ATPatRq rq) throws EhrException {
		EhrPatientClientDto patient = rq.getPatient();
		// The query strings are collected first, so the empty case below can add its single null
		// entry before any query runs.
		List<String> ids = new ArrayList<String>();
		// Formats each id in HL7 CX form. For example, patient id 123 with authority 1.2.3 becomes
		// "123^^^&1.2.3&ISO".
		for (EhrPIDClientDto pid : patient.getPid())
			ids.add(pid.getPatientID() + "^^^&" + pid.getDomain().getAuthUniversalID() + "&ISO");
		// a patient without id is asked for as such: the plugin refuses a query without patient id
		if (ids.isEmpty())
			ids.add(null);
		// The plugin access comes from the caller's EHR session, so the query runs with that
		// session's plugin configuration.
		A2R2ClientEBPAccess a2r2 = (A2R2ClientEBPAccess) getEhrSession().getPluginAccess(A2R2ClientEBPCreator.PLUGIN_NAME);
		// Created per call; the pattern gives minute precision, for example 2020-01-31 14:05.
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Events from all ids are accumulated here, in query order and then in the order each
		// response lists them.
		StringBuilder events = new StringBuilder();
		// Each event becomes one line, "time | type | result | user (role) | source | patient". A
		// "<br>" is inserted only when text already exists, so the first line has no leading
		// break. When no events come back, the string stays empty.
		for (String id : ids)
			for (AuditEventClientDto event : a2r2.queryAuditEvents(new A2R2ClientQueryAuditEventsRq(new QueryRequest(id))).getQueryResponse().getAuditEvents())
				events.append(events.length() == 0 ? "" : "<br>").append(time.format(event.getDatetime())).append(" | ").append(event.getEventType())
						.append(" | ").append(event.getResult()).append(" | ").append(event.getUserID()).append(" (").append(event.getUserRole())
						.append(") | ").append(event.getSrcID()).append(" | ").append(event.getPatID());
		// The keys are the FileTemplateValue enum constant names, which the audit trail template
		// uses as its placeholders.
		HashMap<String, String> values = new HashMap<String, String>();
		values.put(FileTemplateValue.PatientFirstName.name(), patient.getGivenName());
		values.put(FileTemplateValue.PatientLastName.name(), patient.getFamilyName());
		values.put(FileTemplateValue.PatientBirthdate.name(), patient.getBirthdate());
		// The events string is inserted as HTML, with "<br>" as line breaks.
		values.put(FileTemplateValue.AuditEvents.name(), events.toString());
		// The user's language picks the template's language. With no locale set, null is passed
		// and the plugin decides.
		Locale locale = getEhrSession().getUsr().getLocale();
		FileTemplatingEBPAccess templating = (FileTemplatingEBPAccess) getEhrSession().getPluginAccess(FileTemplatingEBPCreator.PLUGIN_NAME);
		// The response carries only the URL of the created file, not the file content.
		return new ReportRsp(templating.createFileTemplate(new FileTemplateCreationRq(FileTemplateId.PatientAuditTrailTemplate.name(), values,
				locale != null ? locale.getLanguage() : null)).getUrl());
	}
}
