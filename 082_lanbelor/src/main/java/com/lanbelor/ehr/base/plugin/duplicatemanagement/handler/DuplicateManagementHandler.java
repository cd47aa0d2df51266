package com.lanbelor.ehr.base.plugin.duplicatemanagement.handler;

import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMng2PatAdministrationRq;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngAdministrationRsp;
import com.lanbelor.ehr.base.plugin.duplicatemanagement.data.DblMngQueryRsp;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryMode;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.hl7v3.clients.MergeReasonCode;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The duplicate management: the potential duplicates that the PDQ supplier answers to the PDQ consumer plugin's
 * duplicate management query (the period they were found in and their status), local ones (a merge candidate: both
 * patients of a pair are patients of the local working domain) told from remote ones (a doublet with a patient of
 * another facility); the link group of a patient (the patients the PDQ supplier finds for it); the change of a pair's
 * status or comment, sent as the ADT source plugin's merge with the reason CHANGE_DUP_STATUS.
 */
public class DuplicateManagementHandler extends EhrBasePluginHandler<EhrConfigBaseCS>
{
	public static final String HANDLER_NAME = "DuplicateManagementHandler";

	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	/**
	 * The potential duplicates of the patients matching the request's patient (none given: of all patients), of
	 * the request's period, status and mode.
	 */
	private SHandlerExecRspRq<DblMngQueryRsp, DblMngQueryRq> queryPotentialDuplicatePatientsExec = new SHandlerExecRspRq<DblMngQueryRsp, DblMngQueryRq>(this, "queryPotentialDuplicatePatients") {
		@Override
		protected DblMngQueryRsp exec(DblMngQueryRq rq, STLSoap t) throws Exception {
			return _queryPotentialDuplicatePatients(rq, null, t);
		}

		@Override
		protected DblMngQueryRsp exec(DblMngQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return _queryPotentialDuplicatePatients(rq, connectionContext, t);
		}
	};

	public SHandlerExecRspRq<DblMngQueryRsp, DblMngQueryRq> getQueryPotentialDuplicatePatientsExec()
	{
		return queryPotentialDuplicatePatientsExec;
	}

	private DblMngQueryRsp _queryPotentialDuplicatePatients(DblMngQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		DblMngQueryRsp rsp = new DblMngQueryRsp();
		rsp.setResponseData(new ArrayList<EhrPatientClientDto>());
		// the mode is that of a pair: a duplicate is kept when one of its own potential duplicates (the other patients the
		// PDQ supplier learnt as duplicates of it) makes a pair of the mode
		for (EhrPatientClientDto duplicate : potentialDuplicates(rq, rq.getRequestData(), connectionContext, t))
			if (rq.getPotentialDuplicateType() == null || potentialDuplicates(rq, duplicate, connectionContext, t).stream()
					.anyMatch(other -> !samePatient(duplicate, other) && ofMode(duplicate, other, rq.getPotentialDuplicateType())))
				rsp.getResponseData().add(duplicate);
		return rsp;
	}

	/**
	 * The potential duplicates of the request's patient, of the request's period, status and mode.
	 */
	private SHandlerExecRspRq<DblMngQueryRsp, DblMngQueryRq> queryPotentialDuplicateOfPatientExec = new SHandlerExecRspRq<DblMngQueryRsp, DblMngQueryRq>(this, "queryPotentialDuplicateOfPatient") {
		@Override
		protected DblMngQueryRsp exec(DblMngQueryRq rq, STLSoap t) throws Exception {
			return _queryPotentialDuplicateOfPatient(rq, null, t);
		}

		@Override
		protected DblMngQueryRsp exec(DblMngQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return _queryPotentialDuplicateOfPatient(rq, connectionContext, t);
		}
	};

	public SHandlerExecRspRq<DblMngQueryRsp, DblMngQueryRq> getQueryPotentialDuplicateOfPatientExec()
	{
		return queryPotentialDuplicateOfPatientExec;
	}

	private DblMngQueryRsp _queryPotentialDuplicateOfPatient(DblMngQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		DblMngQueryRsp rsp = new DblMngQueryRsp();
		rsp.setResponseData(new ArrayList<EhrPatientClientDto>());
		for (EhrPatientClientDto duplicate : potentialDuplicates(rq, rq.getRequestData(), connectionContext, t))
			if (rq.getPotentialDuplicateType() == null || ofMode(rq.getRequestData(), duplicate, rq.getPotentialDuplicateType()))
				rsp.getResponseData().add(duplicate);
		return rsp;
	}

	/**
	 * The link group of the request's patient: the patients the PDQ supplier finds for it, with the ids linked to it.
	 */
	private SHandlerExecRspRq<DblMngQueryRsp, DblMngQueryRq> queryLinkedOfPatientExec = new SHandlerExecRspRq<DblMngQueryRsp, DblMngQueryRq>(this, "queryLinkedOfPatient") {
		@Override
		protected DblMngQueryRsp exec(DblMngQueryRq rq, STLSoap t) throws Exception {
			return _queryLinkedOfPatient(rq, null, t);
		}

		@Override
		protected DblMngQueryRsp exec(DblMngQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return _queryLinkedOfPatient(rq, connectionContext, t);
		}
	};

	public SHandlerExecRspRq<DblMngQueryRsp, DblMngQueryRq> getQueryLinkedOfPatientExec()
	{
		return queryLinkedOfPatientExec;
	}

	private DblMngQueryRsp _queryLinkedOfPatient(DblMngQueryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		EhrPatientRq query = new EhrPatientRq(rq.getRequestData());
		query.setPdqConsumer(rq.getPdqConsumer());
		EhrPatientRsp found = pdqConsumer().queryPatients(query, connectionContext, t);
		DblMngQueryRsp rsp = new DblMngQueryRsp();
		rsp.setResponseData(found.getResponseData());
		rsp.setQueryError(found.getQueryError());
		return rsp;
	}

	/**
	 * Sets the status and/or comment of the potential duplicate pair of the selected and the other patient (the
	 * selected one again: of all its pairs): the ADT source plugin's merge of the two with the reason
	 * CHANGE_DUP_STATUS, the new status and comment on the selected patient.
	 */
	private SHandlerExecRspRq<DblMngAdministrationRsp, DblMng2PatAdministrationRq> changeDuplicateStatusExec = new SHandlerExecRspRq<DblMngAdministrationRsp, DblMng2PatAdministrationRq>(this, "changeDuplicateStatus") {
		@Override
		protected DblMngAdministrationRsp exec(DblMng2PatAdministrationRq rq, STLSoap t) throws Exception {
			return _changeDuplicateStatus(rq, null, t);
		}

		@Override
		protected DblMngAdministrationRsp exec(DblMng2PatAdministrationRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return _changeDuplicateStatus(rq, connectionContext, t);
		}
	};

	public SHandlerExecRspRq<DblMngAdministrationRsp, DblMng2PatAdministrationRq> getChangeDuplicateStatusExec()
	{
		return changeDuplicateStatusExec;
	}

	private DblMngAdministrationRsp _changeDuplicateStatus(DblMng2PatAdministrationRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException
	{
		EhrPatientClientDto selected = rq.getSelectedPatient();
		selected.setDuplicateStatus(rq.getPotentialStatus() != null ? rq.getPotentialStatus().value() : null);
		selected.setDuplicateComment(rq.getPotentialComment());
		EhrMergePatientRq merge = new EhrMergePatientRq(selected, rq.getOtherPatient());
		merge.setReasonCode(MergeReasonCode.CHANGE_DUP_STATUS.name());
		((AdtSourceEBPAccess) getSession().getPluginAccess(AdtSourceEBPCreator.PLUGIN_NAME)).mergePatient(merge, connectionContext, t);
		return new DblMngAdministrationRsp();
	}

	private PdqConsumerEBPAccess pdqConsumer() throws EhrException
	{
		return (PdqConsumerEBPAccess) getSession().getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME);
	}

	/**
	 * The potential duplicates of the patient (none: of all patients) that the PDQ supplier answers for the
	 * request's period and status: a period without end ends now (a query without period and status would be an
	 * ordinary PDQ query, answered with the patients that match, not their potential duplicates).
	 */
	private ArrayList<EhrPatientClientDto> potentialDuplicates(DblMngQueryRq rq, EhrPatientClientDto patient, EhrBasePluginConnectionContext connectionContext,
			STLSoap t) throws EhrException
	{
		DblMngQueryRq query = new DblMngQueryRq();
		query.setRequestData(patient != null ? patient : new EhrPatientClientDto());
		query.setPdqConsumer(rq.getPdqConsumer());
		query.setDblMngStartDate(rq.getDblMngStartDate());
		query.setDblMngEndDate(rq.getDblMngEndDate() != null ? rq.getDblMngEndDate() : new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		query.setDuplicateStatus(rq.getDuplicateStatus());
		ArrayList<EhrPatientClientDto> found = pdqConsumer().queryDblMngPatients(query, connectionContext, t).getResponseData();
		return found != null ? found : new ArrayList<EhrPatientClientDto>();
	}

	/** Whether the two patients share an id (of one domain): the same patient. */
	private static boolean samePatient(EhrPatientClientDto patient, EhrPatientClientDto other)
	{
		return patient.getPid() != null && other.getPid() != null && patient.getPid().stream().anyMatch(id -> other.getPid().stream()
				.anyMatch(o -> o.getPatientID().equals(id.getPatientID()) && o.getDomain().getAuthUniversalID().equals(id.getDomain().getAuthUniversalID())));
	}

	/**
	 * Whether the pair of the two patients is of the mode: local (only merge candidates) when both are patients of
	 * the local working domain, remote (only doublets) else; any other mode takes every pair.
	 */
	private static boolean ofMode(EhrPatientClientDto patient, EhrPatientClientDto other, DblMngQueryMode mode)
	{
		boolean local = patient.isPatLocal() && other.isPatLocal();
		return mode == DblMngQueryMode.DBLMNG_QUERY_MODE__ONLY_MRGPAT ? local : mode != DblMngQueryMode.DBLMNG_QUERY_MODE__ONLY_DBLPAT || !local;
	}
}
