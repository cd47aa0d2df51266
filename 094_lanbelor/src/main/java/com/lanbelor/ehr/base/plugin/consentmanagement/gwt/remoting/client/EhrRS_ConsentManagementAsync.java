/*
 * Callback form of EhrRS_ConsentManagement that browser code calls. Each method takes the same
 * request type plus an AsyncCallback typed with the matching response. It returns at once and
 * later delivers the response to onSuccess or the error to onFailure. GWT checks that the two
 * interfaces match method for method when it generates the proxy, so adding or changing an
 * operation means editing both.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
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

public interface EhrRS_ConsentManagementAsync {
	/**
	 * Because the return type is void, nothing comes back directly; the response arrives only
	 * through cb, after the calling code has moved on.
	 */
	public void getPatientConsent(GetPatientConsentRq rq, AsyncCallback<GetPatientConsentRsp> cb);

	public void updatePatientConsent(UpdatePatientConsentRq rq, AsyncCallback<UpdatePatientConsentRsp> cb);

	public void getHealthCareProviders(GetHealthCareProvidersRq rq, AsyncCallback<GetHealthCareProvidersRsp> cb);
	
	public void getConsentUseCases(GetConsentUseCasesRq rq, AsyncCallback<GetConsentUseCasesRsp> cb);

	public void getPatientAgreementToPrint(GetPatientAgreementToPrintRq rq, AsyncCallback<GetPatientAgreementToPrintRsp> cb);

	public void getCurrentHealthCareProvider(GetCurrentHealthCareProviderRq rq, AsyncCallback<GetCurrentHealthCareProviderRsp> cb);
	
	public void moveDocumentCommunity(DocumentCommunityMoveRequest rq, AsyncCallback<DocumentCommunityMoveResponse> cb);
	
	/**
	 * As for every method here, the callback type must be the exact response type of submitEvds in
	 * the synchronous interface.
	 */
	public void submitEvds(ConsentManagementSubmitEvdsRq rq, AsyncCallback<ConsentManagementSubmitEvdsRsp> cb);
}
