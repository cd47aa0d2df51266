/*
 * Declares the consent management plug-in's server operations, one method per request and response
 * pair, each taking a request, a connection context and a soap log and declaring EhrException. An
 * implementation must supply all nine abstract methods. The one default method adds no logic: it
 * forwards to the three-argument form of getFilteredConsentUseCases.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentManagementSubmitEvdsRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentManagementSubmitEvdsRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.DocumentCommunityMoveRequest;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.DocumentCommunityMoveResponse;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetCurrentHealthCareProviderRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetCurrentHealthCareProviderRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetHealthCareProvidersRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetHealthCareProvidersRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientAgreementToPrintRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientAgreementToPrintRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.UpdatePatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.UpdatePatientConsentRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The plug-in server API of the {@link ConsentManagementEBP}: the operations of its
 * ConsentManagementHandler, each with the request, the connection context (may be null) and the
 * soap log (null: a log of its own).
 */
public interface ConsentManagementEBPAccess extends EhrBasePluginAccess {

	GetPatientConsentRsp getPatientConsent(GetPatientConsentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	UpdatePatientConsentRsp updatePatientConsent(UpdatePatientConsentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	GetHealthCareProvidersRsp getHealthCareProviders(GetHealthCareProvidersRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	/**
	 * Uses the same request and response types as getFilteredConsentUseCases below, so a caller
	 * picks between the two by the method it calls, not by the request type.
	 */
	GetConsentUseCasesRsp getConsentUseCases(GetConsentUseCasesRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	GetPatientAgreementToPrintRsp getPatientAgreementToPrint(GetPatientAgreementToPrintRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	GetCurrentHealthCareProviderRsp getCurrentHealthCareProvider(GetCurrentHealthCareProviderRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	/**
	 * Unlike the other operations, this one's request and response types follow the
	 * Request/Response naming rather than Rq/Rsp.
	 */
	DocumentCommunityMoveResponse moveDocumentCommunity(DocumentCommunityMoveRequest rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	ConsentManagementSubmitEvdsRsp submitEvds(ConsentManagementSubmitEvdsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	/**
	 * The request's filter holds use case ids, as set through setFilter in the static use case
	 * test, which then reads the first returned use case.
	 */
	GetConsentUseCasesRsp getFilteredConsentUseCases(GetConsentUseCasesRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

	/**
	 * The use cases of the request's filter (ids), without connection context and with a log of
	 * its own.
	 */
	default GetConsentUseCasesRsp getFilteredConsentUseCases(GetConsentUseCasesRq rq) throws EhrException {
		// Both extra arguments are passed as null, so any implementation must accept a call with
		// neither a connection context nor a log.
		return getFilteredConsentUseCases(rq, null, null);
	}
}
