/*
 * Synchronous GWT RPC contract for consent management: reading and updating a patient's consents,
 * listing health care providers and consent use cases, fetching an agreement to print, moving a
 * document's community and submitEvds. Client code does not call it directly but goes through the
 * async proxy that Util hands out. Each method here needs a matching method in
 * EhrRS_ConsentManagementAsync.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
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

/**
 * GWT resolves this path against the module's base URL to reach the servlet that serves these
 * calls.
 */
@RemoteServiceRelativePath("EhrRS_ConsentManagement")
public interface EhrRS_ConsentManagement extends RemoteService {
	// Synchronous interface RemoteService
	public GetPatientConsentRsp getPatientConsent(GetPatientConsentRq rq) throws EhrException;

	/**
	 * An EhrException thrown by any of these methods is serialized back and delivered to the
	 * caller's AsyncCallback.onFailure.
	 */
	public UpdatePatientConsentRsp updatePatientConsent(UpdatePatientConsentRq rq) throws EhrException;

	public GetHealthCareProvidersRsp getHealthCareProviders(GetHealthCareProvidersRq rq) throws EhrException;

	public GetConsentUseCasesRsp getConsentUseCases(GetConsentUseCasesRq rq) throws EhrException;

	public GetPatientAgreementToPrintRsp getPatientAgreementToPrint(GetPatientAgreementToPrintRq rq) throws EhrException;

	public GetCurrentHealthCareProviderRsp getCurrentHealthCareProvider(GetCurrentHealthCareProviderRq rq) throws EhrException;
	
	public DocumentCommunityMoveResponse moveDocumentCommunity(DocumentCommunityMoveRequest rq) throws EhrException;
	
	public ConsentManagementSubmitEvdsRsp submitEvds(ConsentManagementSubmitEvdsRq rq) throws EhrException;

	/**
	 * Utility class for simplifying access to the instance of async service.
	 */
	public static class Util {
		private static EhrRS_ConsentManagementAsync instance;

		/**
		 * Creates the proxy on the first call and reuses it afterwards; GWT client code runs on
		 * one thread, so the null check needs no locking. The cast works because GWT.create on a
		 * RemoteService interface returns an implementation of its Async counterpart.
		 */
		public static EhrRS_ConsentManagementAsync getInstance() {
			if (instance == null) {
				instance = (EhrRS_ConsentManagementAsync) GWT.create(EhrRS_ConsentManagement.class);
			}
			return instance;
		}
	}
}
