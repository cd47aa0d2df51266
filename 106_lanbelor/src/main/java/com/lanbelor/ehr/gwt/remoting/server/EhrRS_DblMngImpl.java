package com.lanbelor.ehr.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.dblmng.data.DblMng1PatAdministrationRq;
import com.lanbelor.ehr.base.plugin.dblmng.data.DblMngDetailRsp;
import com.lanbelor.ehr.base.plugin.dblmng.data.DblMngRq;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.DuplicateManagement2EBPAccess;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.DuplicateManagementEBPCreator;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMng2PatAdministrationRq;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngAdministrationRsp;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngQueryRsp;
import com.lanbelor.ehr.base.plugin.reporting.ReportingEBPAccess;
import com.lanbelor.ehr.base.plugin.reporting.ReportingEBPCreator;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportCreateRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportDeleteRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportListRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportListRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_DblMng;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryRq;
import com.lanbelor.hl7v3.clients.MergeReasonCode;
import com.lanbelor.hl7v3.ws.common.RoleStatusNormal;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The duplicate (doublet) management service: potential duplicates, link groups and a pair's detail from the session's
 * duplicate management plugin (082); links, unlinks and declarations sent as the ADT source plugin's (068) merge with
 * the reason the screen means; a duplicate undeclared as the plugin's status change (terminated) of all its pairs; its
 * reports (pairs, a patient's detail) made by the reporting plugin (its TableReport template), listed and deleted there.
 */
public class EhrRS_DblMngImpl extends SpiritRemoteServiceServlet implements EhrRS_DblMng {

	private static final long serialVersionUID = 1L;

	private DuplicateManagement2EBPAccess plugin() throws EhrException {
		return (DuplicateManagement2EBPAccess) getEhrSession().getPluginAccess(DuplicateManagementEBPCreator.PLUGIN_NAME);
	}

	@Override
	public DblMngQueryRsp queryPotentialDuplicatePatients(DblMngQueryRq rq) throws EhrException {
		return plugin().queryPotentialDuplicatePatients(rq, createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public DblMngQueryRsp queryLinkedOfPatient(DblMngQueryRq rq) throws EhrException {
		return plugin().queryLinkedOfPatient(rq, createEhrBasePluginConnectionContext(), null);
	}

	/**
	 * The patient's linked patients (its link group but itself), its potential duplicates of the period still active, those
	 * declared the same (normal) and those declared different (terminated).
	 */
	@Override
	public DblMngDetailRsp queryDetail(DblMngRq rq) throws EhrException {
		DblMngQueryRq linked = new DblMngQueryRq();
		linked.setRequestData(rq.getPatFilter());
		List<EhrPatientClientDto> group = new ArrayList<EhrPatientClientDto>(queryLinkedOfPatient(linked).getResponseData());
		group.removeIf(p -> pids(p).stream().anyMatch(id -> pids(rq.getPatFilter()).stream()
				.anyMatch(own -> own.getPatientID().equals(id.getPatientID()) && own.getDomain().getAuthUniversalID().equals(id.getDomain().getAuthUniversalID()))));
		return new DblMngDetailRsp(group, duplicates(rq, RoleStatusNormal.NORMAL), duplicates(rq, RoleStatusNormal.ACTIVE),
				duplicates(rq, RoleStatusNormal.TERMINATED));
	}

	/** The duplicate query of the request's patient (none: all), mode, period and the status. */
	private static DblMngQueryRq query(DblMngRq rq, RoleStatusNormal status) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		DblMngQueryRq query = new DblMngQueryRq();
		query.setRequestData(rq.getPatFilter() != null ? rq.getPatFilter() : new EhrPatientClientDto());
		query.setPotentialDuplicateType(rq.getQueryMode());
		query.setDuplicateStatus(status);
		query.setDblMngStartDate(rq.getDublTimeFrom() != null ? format.format(rq.getDublTimeFrom()) : null);
		query.setDblMngEndDate(rq.getDublTimeTo() != null ? format.format(rq.getDublTimeTo()) : null);
		return query;
	}

	private List<EhrPatientClientDto> duplicates(DblMngRq rq, RoleStatusNormal status) throws EhrException {
		return plugin().queryPotentialDuplicateOfPatient(query(rq, status), createEhrBasePluginConnectionContext(), null).getResponseData();
	}

	/** The ADT source plugin's merge of the two patients with the reason. */
	private DblMngAdministrationRsp merge(EhrPatientClientDto survivor, EhrPatientClientDto donor, MergeReasonCode reason) throws EhrException {
		EhrMergePatientRq merge = new EhrMergePatientRq(survivor, donor);
		merge.setReasonCode(reason.name());
		AdtSourceEBPAccess adt = (AdtSourceEBPAccess) getEhrSession().getPluginAccess(AdtSourceEBPCreator.PLUGIN_NAME);
		List<EhrPatientClientDto> requeried = adt.mergePatient(merge, createEhrBasePluginConnectionContext(), null).getResponseData();
		return new DblMngAdministrationRsp(requeried != null && !requeried.isEmpty() ? requeried.get(0) : survivor);
	}

	/** Links the other patient with the selected one. */
	@Override
	public DblMngAdministrationRsp move(DblMng2PatAdministrationRq rq) throws EhrException {
		return merge(rq.getSelectedPatient(), rq.getOtherPatient(), MergeReasonCode.LINK);
	}

	@Override
	public DblMngAdministrationRsp undeclareDifferent(DblMng2PatAdministrationRq rq) throws EhrException {
		return merge(rq.getSelectedPatient(), rq.getOtherPatient(), MergeReasonCode.UNDEC_DIFF);
	}

	/** Takes the selected patient's ids out of its link group. */
	@Override
	public DblMngAdministrationRsp unlink(DblMng1PatAdministrationRq rq) throws EhrException {
		return merge(rq.getSelectedPatient(), rq.getSelectedPatient(), MergeReasonCode.UNLINK);
	}

	/** The selected patient is no potential duplicate: all its pairs terminated. */
	@Override
	public DblMngAdministrationRsp undeclareDuplicate(DblMng1PatAdministrationRq rq) throws EhrException {
		DblMng2PatAdministrationRq change = new DblMng2PatAdministrationRq();
		change.setSelectedPatient(rq.getSelectedPatient());
		change.setOtherPatient(rq.getSelectedPatient());
		change.setPotentialStatus(RoleStatusNormal.TERMINATED);
		return plugin().changeDuplicateStatus(change, createEhrBasePluginConnectionContext(), null);
	}

	private ReportingEBPAccess reporting() throws EhrException {
		return (ReportingEBPAccess) getEhrSession().getPluginAccess(ReportingEBPCreator.PLUGIN_NAME);
	}

	private static String xml(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The patient's ids (a search form's patient may have none). */
	private static List<EhrPIDClientDto> pids(EhrPatientClientDto patient) {
		return patient.getPid() != null ? patient.getPid() : new ArrayList<EhrPIDClientDto>();
	}

	private static String id(EhrPatientClientDto patient) {
		return pids(patient).isEmpty() ? "" : pids(patient).get(0).getPatientID() + " (" + pids(patient).get(0).getDomain().getAuthUniversalID() + ")";
	}

	/** A row of the reporting plugin's table report (TableReport: Row with named Fields). */
	private static void row(StringBuilder data, String... namesAndValues) {
		data.append("<Row>");
		for (int i = 0; i < namesAndValues.length; i += 2)
			data.append("<Field name=\"").append(xml(namesAndValues[i])).append("\">").append(xml(namesAndValues[i + 1])).append("</Field>");
		data.append("</Row>");
	}

	private static void row(StringBuilder data, String relation, EhrPatientClientDto patient) {
		row(data, "Relation", relation, "Patient id", id(patient), "Family name", patient.getFamilyName(), "Given name", patient.getGivenName(), "Birth date",
				patient.getBirthdate(), "Status", patient.getDuplicateStatus(), "Comment", patient.getDuplicateComment());
	}

	private ReportRsp table(String title, StringBuilder rows) throws EhrException {
		return reporting().createReport(new ReportCreateRq("TableReport", null, "<Report title=\"" + xml(title) + "\">" + rows + "</Report>"),
				createEhrBasePluginConnectionContext(), null);
	}

	/** The potential duplicates of the filter's patients (none: of all) and period, each with the status and comment of its pair. */
	@Override
	public ReportRsp createPairReport(DblMngRq rq) throws EhrException {
		StringBuilder rows = new StringBuilder();
		for (EhrPatientClientDto duplicate : queryPotentialDuplicatePatients(query(rq, null)).getResponseData())
			row(rows, "Potential duplicate", duplicate);
		return table("Potential duplicate pairs", rows);
	}

	/** The filter's patient with its linked patients and its potential duplicates (active, declared same or different). */
	@Override
	public ReportRsp createDetailReport(DblMngRq rq) throws EhrException {
		DblMngDetailRsp.Detail detail = queryDetail(rq).getResponseData();
		StringBuilder rows = new StringBuilder();
		row(rows, "Patient", rq.getPatFilter());
		for (EhrPatientClientDto patient : detail.getLinkedPatients())
			row(rows, "Linked", patient);
		for (EhrPatientClientDto patient : detail.getDuplicatePatients())
			row(rows, "Duplicate", patient);
		for (EhrPatientClientDto patient : detail.getDclSamePatients())
			row(rows, "Same", patient);
		for (EhrPatientClientDto patient : detail.getDclDifferentPatients())
			row(rows, "Different", patient);
		return table("Duplicates of " + id(rq.getPatFilter()), rows);
	}

	/** The pairs of all patients. */
	@Override
	public ReportRsp createPredefinedReport() throws EhrException {
		return createPairReport(new DblMngRq());
	}

	/** Made at once as well: the report list (listReport) shows it. */
	@Override
	public ReportRsp createPairReportAsynchronous(DblMngRq rq) throws EhrException {
		return createPairReport(rq);
	}

	@Override
	public ReportRsp createDetailReportAsynchronous(DblMngRq rq) throws EhrException {
		return createDetailReport(rq);
	}

	@Override
	public ReportListRsp listReport(ReportListRq rq) throws EhrException {
		return reporting().listReport(rq, createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public ReportListRsp deleteReport(ReportDeleteRq rq) throws EhrException {
		return reporting().deleteReport(rq, createEhrBasePluginConnectionContext(), null);
	}
}
