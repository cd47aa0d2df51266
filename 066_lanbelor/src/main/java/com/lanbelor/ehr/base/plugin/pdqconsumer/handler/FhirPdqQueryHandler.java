/*
 * Answers patient demographics searches over FHIR for both hooks of the abstract query handler.
 * The XCPD hook hands everything to the PDS hook, so both run the same FHIR patient search and
 * differ only in the XCPD flag the request carries into the consumer. The PDS hook looks up the
 * FHIR client named by the request and attaches the first SAML assertion the session user holds
 * for that endpoint. It then turns the filter DTO into a FHIR Patient, runs the search, and maps
 * each Patient entry of the returned Bundle back into a patient DTO. The DTOs are packed into a
 * QRsp that carries no query error.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer.handler;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.mapper.patient.EhrPatientMapperFhir;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCfg;
import com.lanbelor.ehr.base.plugin.pdqconsumer.connector.QRsp;
import com.lanbelor.ehr.base.plugin.pdqconsumer.mapper.EhrPatValidator;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.fhir.client.FhirClient;
import com.lanbelor.fhir.client.TokenHolder;
import com.lanbelor.fhir.client.TokenType;
import com.lanbelor.fhir.pdq.PDQFhirConsumer;
import com.lanbelor.license.values.Component;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Patient;

/**
 * This handler prepares and sends PDQ/PDS queries using FHIR (Patient Search) and XCPD (ITI-56) ...
 */
public class FhirPdqQueryHandler extends PdqQueryHandler {

	public static final String HANDLER_NAME = FhirPdqQueryHandler.class.getSimpleName();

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
		// regDomain, and the configuration passed to this method, are not handed on; the XCPD case
		// reaches the FHIR layer only through request.isXcpd(), which queryPDS forwards to the
		// consumer.
		return this.queryPDS(patPixDomFilter, retDoms, pdqAlgorithm, patValidator, configuration, request, user, log);
	}

	/**
	 * see PdqQueryHandler
	 */
	@Override
	protected QRsp queryPDS(EhrPatientClientDto patPixDomFilter, Domains retDoms, PdqV3ClientResource.PDQAlgorithm pdqAlgorithm,
			EhrPatValidator patValidator, PdqConsumerEBPCfg configuration, EhrPatientRq request, EhrBaseUser user,
			STLSoap log) throws Exception {
		QRsp qRsp = null;

		// The client is chosen by the request's pdqConsumer name, so each named consumer in the
		// configuration can point at its own FHIR endpoint.
		FhirClient fhirClient = ((PdqConsumerEBPCfg) this.getCfg()).getPdqFhirClientForName(request.getPdqConsumer());

		// Add Token for Authentication and Authorization
		TokenHolder token = null;
		// The token comes from the session user, not from the user parameter; with no session
		// user, token stays null and the search is sent without one.
		if (this.getSession().getUsr() != null) {
			
			List<WrappedSAMLAssertion> tokens = this.getSession().getUsr().getWrappedSamlAssertionListForWSE(fhirClient.getEndpoint(), log);
			
			// Only the first assertion issued for this endpoint is used, wrapped in its Base64
			// form as an IHE_SAML token; a null or empty list leaves token null.
			if(tokens != null && tokens.size()>0) {
				token = new TokenHolder((tokens.get(0).assertionB64()),TokenType.IHE_SAML);
			}
		}

		Patient queryPatient = EhrPatientMapperFhir.convertEhrPatientClientDto(patPixDomFilter, false);
		PDQFhirConsumer pdqConsumer = new PDQFhirConsumer(fhirClient);

		// The request's XCPD flag and the optional token go to the consumer together with the
		// query Patient built from the filter.
		Bundle bundle = pdqConsumer.queryForPatients(queryPatient, false, null, request.isXcpd(), token, log);

		qRsp = new QRsp();
		List<EhrPatientClientDto> patients = new ArrayList<EhrPatientClientDto>();

		// A null Bundle or one without entries still yields a QRsp, whose patients array is empty
		// rather than null.
		if (bundle != null && bundle.hasEntry()) {
			for (Bundle.BundleEntryComponent entry : bundle.getEntry()) {
				// Entries whose resource is not a Patient are skipped, so the result can be
				// shorter than the Bundle.
				if (entry.getResource() != null && entry.getResource() instanceof Patient) {

					EhrPatientClientDto patient = EhrPatientMapperFhir.mapFhirPat((Patient) entry.getResource(),
							patValidator, new EhrBaseCodeSystemTool(), log, true);
					// The entry's fullUrl is kept as the DTO's logical id, so the caller keeps the
					// server reference of each match.
					patient.setLogicalId(entry.getFullUrl());

					patients.add(patient);
				}
			}
		}

		// The array is sized to the mapped list; for example, three Patient entries among five
		// Bundle entries give an array of length three.
		EhrPatientClientDto[] cl_Result = new EhrPatientClientDto[patients.size()];
		patients.toArray(cl_Result);
		qRsp.setPatients(cl_Result);

		return qRsp;
	}
}
