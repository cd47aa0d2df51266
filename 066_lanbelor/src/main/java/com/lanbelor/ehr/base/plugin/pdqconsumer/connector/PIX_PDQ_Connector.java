/*
 * Connects EHR patient DTOs to HL7 v3 PDQ, XCPD and PIX clients. The PDQ and XCPD queries convert
 * the filter DTO to a v3 Patient, call the client, pass the response through v3ErrorHandling
 * (which may throw or may set a QueryError on the QRsp), and then map the returned patients back
 * into DTOs. queryPIX groups the returned identifiers by domain and appends the query identifier
 * when the source did not echo it. PIX feeds route an ADT message type to one of four send
 * helpers. Each query method opens a log part with startPart and closes it with stopActPart in a
 * finally block.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer.connector;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.common.patient.QueryError;
import com.lanbelor.ehr.base.common.patient.QueryErrorCode;
import com.lanbelor.ehr.base.mapper.patient.ADTMessageType;
import com.lanbelor.ehr.base.mapper.patient.EhrPatientMapperV3;
import com.lanbelor.ehr.base.plugin.pdqconsumer.mapper.EhrPatValidator;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.hl7v3.clients.MergeReasonCode;
import com.lanbelor.hl7v3.clients.UpdateReasonCode;
import com.lanbelor.hl7v3.clients.response.AcknowledgementDetail;
import com.lanbelor.hl7v3.clients.response.PdqResponse;
import com.lanbelor.hl7v3.clients.response.PixResponse;
import com.lanbelor.hl7v3.clients.response.V3QueryResponse;
import com.lanbelor.hl7v3.clients.response.XcpdResponse;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201305UV02Patient;
import com.lanbelor.hl7v3.ws.common.QueryResponse;
import com.lanbelor.hl7v3.ws.common.RoleStatusNormal;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixQueryRsp;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.hl7.client.XcpdV3ClientResource;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Stream;

import org.w3c.dom.Element;

public abstract class PIX_PDQ_Connector 
{
	public static QRsp queryPDS(PdqV3ClientResource pdqClient, EhrPatientClientDto patPixDomFilter, Domains returnDoms, EhrPatValidator patValidator, Element[] assertion, PdqV3ClientResource.PDQAlgorithm pdqa, STLSoap t, boolean useHL7v3Style, boolean  dblMng, String dblMngStartDate, String dblMngEndDate, RoleStatusNormal duplicateStatus) throws Exception
	{
		// The finally block pairs this startPart with stopActPart, so the log part is closed even
		// when conversion, the client call or error handling throws.
		t.startPart(PIX_PDQ_Connector.class, "queryPDS");
		QRsp qRsp = new QRsp();
		try
		{
			long startPdqClient = System.currentTimeMillis();
			// The DTO acts as the search filter; it is converted with the record-added creator
			// into the v3 Patient that the PDQ client expects.
			Patient patient = EhrPatientMapperV3.convertEhrPatientClientDto(patPixDomFilter, new RecordAddedPatientCreator(), useHL7v3Style, false);
			PdqResponse rsp = pdqClient.query(patient, returnDoms, t, assertion, pdqa, dblMngStartDate, dblMngEndDate, duplicateStatus);
			t.debug("PIX_PDQ_Connector._queryPDS: done in " + (System.currentTimeMillis() - startPdqClient));
			
			// This runs before mapping. It throws EhrException on a null response or on a failure
			// that carries a throwable; otherwise it may only set a QueryError, and the returned
			// patients are still mapped below.
			v3ErrorHandling(rsp, qRsp, t);
			
			// The dblMng flag is passed only to the mapping step, while the double-management
			// dates and duplicateStatus went to the client call above.
			EhrPatientClientDto [] cl_Result = EhrPatientMapperV3.mapV3Pats(rsp.getPatients(), patValidator, new EhrBaseCodeSystemTool(), t, useHL7v3Style, dblMng);
			
			qRsp.setPatients(cl_Result);

		}
		finally
		{
			t.stopActPart();
		}
		return qRsp;
	}

	public static QRsp queryXCPD(XcpdV3ClientResource xcpdClient, EhrPatientClientDto patPixDomFilter, Domains retDoms, Domain regDomain, EhrPatValidator patValidator, Element[] assertion, STLSoap t, boolean useHL7v3Style) throws Exception
	{
		t.startPart(PIX_PDQ_Connector.class, "queryXCPD");
		QRsp qRsp = new QRsp();
		try
		{
			long startXcpdClient = System.currentTimeMillis();
			Patient patient = EhrPatientMapperV3.convertEhrPatientClientDto(patPixDomFilter, new RecordAddedPatientCreator(), useHL7v3Style, false);
			// Unlike PDQ, the XCPD call also receives the registry domain alongside the return
			// domains and takes no algorithm or date parameters.
			XcpdResponse rsp = xcpdClient.queryXcpd(patient, retDoms, regDomain, t, assertion);
			t.debug("PIX_PDQ_Connector.queryXCPD: done in " + (System.currentTimeMillis() - startXcpdClient));
			v3ErrorHandling(rsp, qRsp, t);
			// XCPD results use their own mapper, which takes no dblMng flag.
			EhrPatientClientDto [] cl_Result = EhrPatientMapperV3.mapV3XCPDPats(rsp.getPatients(), patValidator, new EhrBaseCodeSystemTool(), t, useHL7v3Style);
			qRsp.setPatients(cl_Result);
		}
		finally
		{
			t.stopActPart();
		}
		return qRsp;
	}
	
		
	/**
	 * Returns a map from domain key to the identifiers found in that domain. The map is empty when
	 * the source reports that the patient does not exist, and it may also hold the query
	 * identifier itself.
	 */
	public static HashMap<String,ArrayList<EhrPIDClientDto>> queryPIX(PixV3ClientResource pixClient, EhrPIDClientDto dtoQuery, Domains retDoms, EhrPatValidator patValidator, Element [] assertion, STLSoap t) throws Exception
	{
		t.startPart(PIX_PDQ_Connector.class, "queryPIX");
		try
		{
			PatID queryID = EhrPatientMapperV3.mapEhrPID2PatID(dtoQuery);
			ArrayList<PatID> listReturnDomains = EhrPatientMapperV3.mapDomains2PatIDs(retDoms);
			PixQueryRsp resp = pixClient.queryForIdentfiers(queryID, listReturnDomains, t, assertion);
			
			PixResponse pixRsp = resp.getRspV3();
			// These codes and the detail codes below are read only for the info log line.
			String qRspCode = pixRsp.getQueryResponseCode().getCode();
			String ackTypeCode = pixRsp.getAcknowledgmentTypeCode().getCode();
			
			String ackDetailTypeCode = "not given";
			String ackDetailCode = "not given";
			List<AcknowledgementDetail> listAckDetails = pixRsp.getAcknowledgementDetails();
			// Only the first acknowledgement detail is logged; when there are none, both values
			// stay "not given".
			if ((listAckDetails != null) && listAckDetails.size()>0)
			{
				AcknowledgementDetail detail = listAckDetails.get(0);
				ackDetailTypeCode = detail.getDetailTypeCode().value();
				ackDetailCode = detail.getDetailCode().getCode();
			}
			t.info("PIX_PDQ_Connector.queryPIX: isSuccess: " + resp.isSuccess() + ", qRspCode: " + qRspCode + ", ackTypeCode: " + ackTypeCode + ", ackDetailTypeCode:" + ackDetailTypeCode + ", ackDetailCode: " + ackDetailCode);
			
			HashMap<String,ArrayList<EhrPIDClientDto>> rspMap = new HashMap<String,ArrayList<EhrPIDClientDto>>();
			// This early return happens before the echo check, so a missing patient never gets the
			// query identifier added.
			if (resp.patientExists() == false)
			{
				t.info("PIX_PDQ_Connector.queryPIX: patient not found (204)");
				return rspMap;
			}	
			
			//check if query pid was returned
			String qPID_DomId = dtoQuery.getDomain().getAuthUniversalID(); 
			boolean usedNS = false; 
			// When the query domain has no universal ID, the namespace ID is used instead. usedNS
			// then makes each response ID compare on its namespace too, so both sides of the
			// comparison use the same kind of domain key.
			if ((qPID_DomId == null) || qPID_DomId.trim().length() == 0)
			{
				qPID_DomId = dtoQuery.getDomain().getAuthNamespaceID();
				usedNS = true;
			}
			// Identifiers are compared as patient ID concatenated with domain ID and no separator.
			// For example, ID "123" in domain "1.2.3" gives "1231.2.3".
			String queryPID_ident = dtoQuery.getPatientID() + qPID_DomId;
			t.debug("PIX_PDQ_Connector.queryPIX: check if queryPID is returned in result with queryPID_ident= " + queryPID_ident);
			
			boolean needToAddQueryPID = true;
			List<PatID> respPatIds = resp.getIDs();
			if (respPatIds != null && respPatIds.size() > 0)
			{
				for (int i=0; i<respPatIds.size(); i++)
				{
					PatID matchingId = respPatIds.get(i);
					// Groups response IDs by PatID.getDomain(). The query identifier added later
					// is keyed by qPID_DomId instead, which can be a different string for the same
					// domain.
					if (rspMap.get(matchingId.getDomain()) == null)
						rspMap.put(matchingId.getDomain(), new ArrayList<EhrPIDClientDto>());
					EhrPIDClientDto rspPID_Dto = EhrPatientMapperV3.mapPatID(matchingId, patValidator, t);
					rspMap.get(matchingId.getDomain()).add(rspPID_Dto);
					
					String rspPID_DomId = rspPID_Dto.getDomain().getAuthUniversalID();
					if (usedNS)
						rspPID_DomId = rspPID_Dto.getDomain().getAuthNamespaceID();
					String rspPID_ident = rspPID_Dto.getPatientID() + rspPID_DomId;
					t.debug("PIX_PDQ_Connector.queryPIX: rspPID_ident= " + rspPID_ident);
					// Once any response ID matches, the flag stays false for the rest of the loop,
					// so the query identifier is not duplicated in the result.
					if (queryPID_ident.equals(rspPID_ident))
					{
						needToAddQueryPID = false;
						t.debug("PIX_PDQ_Connector.queryPIX: queryPID found --> NOT adding to result");
					}
				}
			}	
			else 
			{
				// An empty ID list adds the query identifier only when the query response code is
				// "NF". Any other code, such as OK with no IDs, leaves the query identifier out.
				String queryRspCode = resp.getRspV3().getQueryResponseCode().getCode();
				t.debug("PIX_PDQ_Connector.queryPIX: no PID's found in a success response --> checking queryRspCode (" + queryRspCode + ")");
				if ("NF".equals(queryRspCode))
				{
					t.debug("PIX_PDQ_Connector.queryPIX: NF --> adding queryPID to result");
					needToAddQueryPID = true;
				}
				else 
				{
					needToAddQueryPID = false;
				}
			}
			
			if (needToAddQueryPID)
			{
				t.debug("PIX_PDQ_Connector.queryPIX: adding queryPID to result");
				// The validator flags the query DTO's PID type before that same instance is placed
				// in the map.
				patValidator.flagEhrPidType(dtoQuery, t);
				
				if (rspMap.get(qPID_DomId) == null)
					rspMap.put(qPID_DomId, new ArrayList<EhrPIDClientDto>());
				rspMap.get(qPID_DomId).add(dtoQuery);
			}
			return rspMap;
		}
		finally
		{
			t.stopActPart();
		}
	}
	
	/***********************************
	 * PIX FEEDS
	 ***********************************/
	
	public static void sendPIXFeedMsg(ADTMessageType msgType, EhrPatientClientDto pat, PixV3ClientResource pixClient, 
														String reasonCode, STLSoap t, Element[] assertion, boolean useHL7v3Style) throws Exception
	{
		// Message types that are not listed hit the default branch and send nothing. A24, A37 and
		// A43 ignore the caller's reasonCode and pass a fixed MergeReasonCode name, which picks
		// the branch inside _sendHL7v3_duplicatesResolved.
		switch (msgType)
		{
			case A01_REGISTERIN:
			case A04_REGISTEROUT:
			case A05_PREADMIT:
			case A28_ADDPATIENTINFO:
				_sendHL7v3_recordAdded(pat, pixClient, reasonCode, t, assertion, useHL7v3Style);
				break;
				
			case A08_UPDATE:
			case A31_UPDATEPATIENTINFO:
				_sendHL7v3_recordRevised(pat, pixClient, reasonCode, t, assertion, useHL7v3Style);
				break;
				
			case A40_MERGE:
				_sendHL7v3_duplicatesResolved(pat, pixClient, reasonCode, t, assertion, useHL7v3Style);
				break;
				
			case A24_LINK_PATIENT:
				_sendHL7v3_duplicatesResolved(pat, pixClient, MergeReasonCode.LINK.name(), t, assertion, useHL7v3Style);
				break;
				
			case A37_UNLINK_PATIENT:
				_sendHL7v3_duplicatesResolved(pat, pixClient, MergeReasonCode.UNLINK.name(), t, assertion, useHL7v3Style);
				break;
				
			case A43_XPID_LINK_CHANGE:
				_sendHL7v3_duplicatesResolved(pat, pixClient, MergeReasonCode.XPID.name(), t, assertion, useHL7v3Style);
				break;
				
			case A23_DELETEPATIENTRECORD:
				_sendHL7v3_recordNullified(pat, pixClient, reasonCode, t, assertion, useHL7v3Style);
				break;
				
			default:
				break;
		}
	}


	/**
	 * A null or blank code yields null. Any other text must match an UpdateReasonCode constant
	 * name exactly, because Enum.valueOf is case-sensitive and throws IllegalArgumentException on
	 * an unknown name.
	 */
	private static UpdateReasonCode getReasonCode(String reasonCode)
	{
		UpdateReasonCode urc = null;
		if (reasonCode != null && reasonCode.trim().length() > 0)
			urc = UpdateReasonCode.valueOf(reasonCode);
		return urc;
	}
	
	//PRPAIN201301UV02
	public static void _sendHL7v3_recordAdded(EhrPatientClientDto pat, PixV3ClientResource pixClient, String reasonCode, STLSoap t, Element[] assertion, boolean useHL7v3Style) throws Exception
	{
		PRPAMT201301UV02Patient patient = EhrPatientMapperV3.convertEhrPatientClientDto2PRPAMT201301UV02Patient(pat, useHL7v3Style);
		// The reason is sent as null when the caller gave none.
		pixClient.recordAdded(patient, getReasonCode(reasonCode), assertion, t);
	}
	
	//PRPAIN201302UV02
	private static void _sendHL7v3_recordRevised(EhrPatientClientDto pat, PixV3ClientResource pixClient, String reasonCode, STLSoap t, Element[] assertion, boolean useHL7v3Style) throws Exception
	{
		PRPAMT201302UV02Patient patient = EhrPatientMapperV3.convertEhrPatientClientDto2PRPAMT201302UV02Patient(pat, useHL7v3Style);
		pixClient.recordRevised(patient, getReasonCode(reasonCode), assertion, t);
	}
	
	private static void _sendHL7v3_recordNullified(EhrPatientClientDto pat, PixV3ClientResource pixClient, String reasonCode, STLSoap t, Element[] assertion, boolean useHL7v3Style) throws Exception
	{
		PRPAMT201305UV02Patient patient = EhrPatientMapperV3.convertEhrPatientClientDto2PRPAMT201305UV02Patient(pat, useHL7v3Style);
		pixClient.recordNullified(patient, getReasonCode(reasonCode), assertion, t);
	}
	
	//PRPAIN201303UV02
	//The reasonCode decides which service is called
	private static void _sendHL7v3_duplicatesResolved(EhrPatientClientDto pat, PixV3ClientResource pixClient, String reasonCode, STLSoap t, Element[] assertion, boolean useHL7v3Style) throws Exception
	{		
		PRPAMT201303UV02Patient patient = EhrPatientMapperV3.convertEhrPatientClientDto2PRPAMT201303UV02Patient(pat, useHL7v3Style);
		List<II> mergeIds = new ArrayList<>();
		//Get Donor_IDs
		EhrPatientClientDto donorPatient = (EhrPatientClientDto)pat.getExtObj();
		ArrayList<EhrPIDClientDto> donorIds = donorPatient.getPid();
		for(int i = 0; i < donorIds.size(); i++) 
		{
			II id = new II();
			id.setExtension(donorIds.get(i).getPatientID());
			if (donorIds.get(i).getDomain() != null)
			{
				id.setAssigningAuthorityName(donorIds.get(i).getDomain().getAuthNamespaceID());
				id.setRoot(donorIds.get(i).getDomain().getAuthUniversalID());
			}
			mergeIds.add(id);
		}	
		// Unlike getReasonCode, this match ignores case. A null or unknown reason gives null, and
		// null falls through to duplicatesResolved below.
		MergeReasonCode mergeReasonCode = Stream.of(MergeReasonCode.values()).filter(x -> x.name().equalsIgnoreCase(reasonCode)).findAny().orElse(null);
		// XPID links the patients, UNDEC_DIFF undeclares them as different, CHANGE_DUP_STATUS
		// changes the duplicate status, and every other value (including LINK, UNLINK and null)
		// calls duplicatesResolved with that code.
		if (mergeReasonCode == MergeReasonCode.XPID)
		{
			pixClient.linkPatients(patient, mergeIds, assertion, t);
		}
		else if (mergeReasonCode == MergeReasonCode.UNDEC_DIFF)
		{
			pixClient.undeclareDifferent(patient, mergeIds, assertion, t);
		}
		else if (mergeReasonCode == MergeReasonCode.CHANGE_DUP_STATUS)
		{
			// A status change needs at least one of the duplicate status and the comment.
			if (pat.getDuplicateStatus() == null && pat.getDuplicateComment() == null)
				throw new Exception("Potential Status and Comment can not be both NULL!");
			
			// The status string is matched against RoleStatusNormal.value(). When nothing matches,
			// a null status is sent along with the comment.
			pixClient.changeDuplicateStatus(patient, mergeIds, pat.getDuplicateStatus() != null ? Stream.of(RoleStatusNormal.values()).filter(x -> x.value().equals(pat.getDuplicateStatus())).findAny().orElse(null) : null, pat.getDuplicateComment(), assertion, t);
		}
		else 
		{
			pixClient.duplicatesResolved(patient, mergeIds, mergeReasonCode, assertion, t);
		}
		
	}

	/**
	 * Checks run in this order: a null response throws; on success, only acknowledgement details
	 * can set a QueryError; on failure, a mitigated or trigger reason becomes a QueryError; then a
	 * throwable is rethrown; otherwise the acknowledgement details are checked.
	 */
	public static void v3ErrorHandling(V3QueryResponse resp, QRsp qRsp, STLSoap t) throws EhrException
	{
		if(resp ==null)
			throw new EhrException(EhrExceptionCode.XCPDCONS, "HL7QUERYRESULT_IS_NULL");
		t.info("PIX_PDQ_Connector._v3ErrorHandling: query success: "+resp.isSuccess());
		if ( resp.getLog() != null)
			t.debug("PIX_PDQ_Connector._v3ErrorHandling: V3ResponseLog= " + resp.getLog());
		if ( resp.isSuccess() ) 
		{
			_processAckDetails(resp, qRsp, t);
		}
		else {
			// A mitigated reason takes precedence over a trigger reason, and only the first entry
			// of either list is used.
			String typeCode = null, code = null, codeSystem = null;
			//Errors
			if (resp.getMitigatedReason() != null && resp.getMitigatedReason().size() > 0  )
			{
				t.debug("PIX_PDQ_Connector._v3ErrorHandling: found MITGT");
				typeCode = "MITGT";
				code = ((CD)resp.getMitigatedReason().get(0)).getCode();
				codeSystem = ((CD)resp.getMitigatedReason().get(0) ).getCodeSystem();
			}
			else if (resp.getTriggerReason() != null && resp.getTriggerReason().size() > 0)
			{
				t.debug("PIX_PDQ_Connector._v3ErrorHandling: found TRIG");
				typeCode = "TRIG";
				code = ((CE)resp.getTriggerReason().get(0)).getCode();
				codeSystem = ((CE)resp.getTriggerReason().get(0) ).getCodeSystem();
			}
			// The resulting error has class ACT, mood RQO, an ack type of MITGT or TRIG, the
			// mapped acknowledgement details, and the reason's code and code system.
			if ( typeCode != null  )
			{
				QueryError qe = new QueryError();
				qe.setClassCode("ACT");
				qe.setMoodCode("RQO");
				qe.setAckTypeCode(typeCode);
				qe.setAcknowledgementDetail(EhrPatientMapperV3.mapAcknowledgementDetail(resp.getAcknowledgementDetails()));
				qe.setQueryResponseCode(resp.getQueryResponseCode().getCode());
				QueryErrorCode qec = new QueryErrorCode();
				qe.setQueryErrorCode(qec);
				qec.setCode(code);
				qec.setCodeSystem(codeSystem);
				qRsp.setQueryError(qe);
				t.trace("PIX_PDQ_Connector._v3ErrorHandling: QueryError parsed\n" + qe);
			}
			else if ( resp.getThrowable() != null ) 
			{	//Other errors
				t.debug("PIX_PDQ_Connector._v3ErrorHandling: neither 'MITTGT' nor 'TRIG' found -> other error occured");
				Throwable th = resp.getThrowable();
				// The cause is wrapped with the XCPDCONS code even when the response came from
				// PDQ.
				throw new EhrException(EhrExceptionCode.XCPDCONS, th);
			}
			else
			{
				_processAckDetails(resp, qRsp, t);
			}
		}
	}
	
	/*
	 * Parse Acknowledgement Details and set a Query Error on qRsp
	 * if any acknowledgement detail has type code W or E
	 * */
	private static void _processAckDetails(V3QueryResponse resp, QRsp qRsp, STLSoap t)
	{
		boolean W_or_E = false;
		List<com.lanbelor.ehr.base.common.patient.AcknowledgementDetail> ackDetails = EhrPatientMapperV3.mapAcknowledgementDetail(resp.getAcknowledgementDetails());
		// When there are no mapped details, qRsp is left without a QueryError.
		if(ackDetails == null || ackDetails.size() <= 0)
			return;
		else
		{
			for (com.lanbelor.ehr.base.common.patient.AcknowledgementDetail ackDetail : ackDetails)
			{
				String ackDetailTypeCode = ackDetail.getTypeCode();
				// A single W or E detail is enough; after that, all details, including
				// informational ones, are attached to the error.
				if ("W".equals(ackDetailTypeCode) || "E".equals(ackDetailTypeCode))
				{
					W_or_E = true;
					break;
				}
			}
			if (W_or_E == false) //No ackDetailTypeCode is "W" or "E"
				return;
			QueryError qe = new QueryError();
			qe.setClassCode("ACT");
			qe.setMoodCode("RQO");
			qe.setAckTypeCode(resp.getAcknowledgmentTypeCode().getCode());
			qe.setAcknowledgementDetail(ackDetails);
			String qRspCode = (resp.getQueryResponseCode() != null ) ? resp.getQueryResponseCode().getCode() : QueryResponse.AE.name(); //Without a query response code an Application Error is assumed
			qe.setQueryResponseCode(qRspCode);
			qRsp.setQueryError(qe);
		}
	}
	
}
