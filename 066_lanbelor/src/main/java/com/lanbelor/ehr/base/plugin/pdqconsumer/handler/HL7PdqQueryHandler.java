/*
 * Answers patient demographics searches over HL7 v3 SOAP clients for both hooks of the abstract
 * query handler. Each path looks up its client by the request's pdqConsumer name. If that client
 * defines patient-flag domains, they are set on the shared validator. Each path reads the
 * session's BOOL_useHL7v3Style property and lets PIX_PDQ_Connector send the query with the user's
 * assertions for the client's WSE. The XCPD path also passes the regional domain. The PDS path
 * tells doublet-management requests apart so it can add their date range and duplicate status.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer.handler;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCfg;
import com.lanbelor.ehr.base.plugin.pdqconsumer.connector.PIX_PDQ_Connector;
import com.lanbelor.ehr.base.plugin.pdqconsumer.connector.QRsp;
import com.lanbelor.ehr.base.plugin.pdqconsumer.mapper.EhrPatValidator;
import com.lanbelor.ehr.shared.sessionprop.SessionPropKey;
import com.lanbelor.ehr.shared.transfer.dblmng.DblMngQueryRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.license.values.Component;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.XcpdV3ClientResource;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import org.w3c.dom.Element;

/**
 * This handler prepares and sends PDQ/PDS queries using HL7 v3 (Patient Search) and XCPD (ITI-56) ...
 */
public class HL7PdqQueryHandler extends PdqQueryHandler {

	public static final String HANDLER_NAME = HL7PdqQueryHandler.class.getSimpleName();

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	@Override
	protected Component getLicenseProfile() {
		return Component.PDQ;
	}

	/**
	 * see PdqQueryHandler
	 */
	@Override
	protected QRsp queryXCPD(EhrPatientClientDto patPixDomFilter, Domains retDoms, Domain regDomain,
			PdqV3ClientResource.PDQAlgorithm pdqAlgorithm, EhrPatValidator patValidator, PdqConsumerEBPCfg configuration,
			EhrPatientRq request, EhrBaseUser user, STLSoap log) throws Exception {
		QRsp qRsp;

		XcpdV3ClientResource xcpdClient = ((PdqConsumerEBPCfg) this.getCfg())
				.getXcpdV3ClientForName(request.getPdqConsumer());
		
		// Flag domains defined on the XCPD client are set on the validator only when present;
		// otherwise the validator keeps the flag domains it was built with.
		Domains patientFlagDomains = xcpdClient.getPatientFlagDomains();
		if (patientFlagDomains != null) {
			patValidator.setPatientFlagCfg(patientFlagDomains);
		}

		// The HL7 v3 style flag is a per-session property, so two sessions can send differently
		// shaped messages through the same client.
		boolean useHL7v3Style = this.getPropHolder().getValueBoolean(SessionPropKey.BOOL_useHL7v3Style);
		log.info("PdqQueryHandler._getPDQResults: useHL7v3Style= " + useHL7v3Style);

		// Assertions are fetched from the given user for this client's WSE, so a user passed to
		// queryPatientInternal is used instead of the session user.
		qRsp = PIX_PDQ_Connector.queryXCPD(xcpdClient, patPixDomFilter, retDoms, regDomain, patValidator,
				user.getAssertionsForWSE(xcpdClient.getWSE(), log), log, useHL7v3Style);

		return qRsp;
	}

	/**
	 * see PdqQueryHandler
	 */
	@Override
	protected QRsp queryPDS(EhrPatientClientDto patPixDomFilter, Domains retDoms, PdqV3ClientResource.PDQAlgorithm pdqAlgorithm,
			EhrPatValidator patValidator, PdqConsumerEBPCfg configuration, EhrPatientRq request, EhrBaseUser user,
			STLSoap log) throws Exception {
		QRsp qRsp;

		PdqV3ClientResource pdqClient = ((PdqConsumerEBPCfg) this.getCfg())
				.getPdqV3ClientForName(request.getPdqConsumer());
		
		// Same rule as the XCPD path: client-specific flag domains are set on the validator only
		// when the client defines them.
		Domains patientFlagDomains = pdqClient.getPatientFlagDomains();
		if (patientFlagDomains != null) {
			patValidator.setPatientFlagCfg(patientFlagDomains);
		}

		// The assertions come from the given user, which may differ from the session user when
		// queryPatientInternal supplies one.
		Element[] tokens = user.getAssertionsForWSE(pdqClient.getWSE(), log);

		boolean useHL7v3Style = this.getPropHolder().getValueBoolean(SessionPropKey.BOOL_useHL7v3Style);
		log.info("PdqQueryHandler._getPDQResults: useHL7v3Style= " + useHL7v3Style);

		// Doublet-management requests arrive here as EhrPatientRq; they are recognised by type and
		// the connector is told to add their start date, end date and duplicate status.
		if (request instanceof DblMngQueryRq) {
			DblMngQueryRq dblRq = (DblMngQueryRq) request;
			qRsp = PIX_PDQ_Connector.queryPDS(pdqClient, patPixDomFilter, retDoms, patValidator, tokens, pdqAlgorithm,
					log, useHL7v3Style, true, dblRq.getDblMngStartDate(), dblRq.getDblMngEndDate(),
					dblRq.getDuplicateStatus());
		} else {
			// Plain searches pass false and three nulls for the doublet-specific arguments.
			qRsp = PIX_PDQ_Connector.queryPDS(pdqClient, patPixDomFilter, retDoms, patValidator, tokens, pdqAlgorithm,
					log, useHL7v3Style, false, null, null, null);
		}

		return qRsp;
	}

}
