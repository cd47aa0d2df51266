/*
 * Serves the consent management remote calls from the GWT client by forwarding each request to the
 * plug-in server API. Each of the seven interface methods gets that API from getEBPAccess and
 * builds a connection context with createEhrBasePluginConnectionContext. It then passes the
 * request, that context and null to the API method of the same name and returns the API's response
 * directly. Nothing is stored in fields between calls, so every call repeats the lookup. Any
 * EhrException from the lookup or from the API propagates to the caller.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPAccess;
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
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Implementation of EhrRS_ConsentManagement. The methods are typically
 * implemented as one-liners calling the corresponding method of the plug-in
 * server API (in this case ConsentManagementEBPAccess).
 */
public class EhrRS_ConsentManagementImpl extends SpiritRemoteServiceServlet
	implements EhrRS_ConsentManagement
{
	/**
	 * Fixed version id for Java serialization, which this servlet is subject to through its GWT
	 * servlet base class.
	 */
	private static final long serialVersionUID = 5641294983594809610L;

	/** Retrieves an instance of the plug-in EBP access. */
	protected ConsentManagementEBPAccess getEBPAccess() throws EhrException
	{
		// Reads the plug-in registered under the key ConsentManagementEBP from the current EHR
		// session and casts it. If that key is bound to an object of another type, the cast throws
		// ClassCastException, not EhrException. Because the method is protected, a subclass can
		// override it to supply a different access object.
		return (ConsentManagementEBPAccess) getEhrSession().getPluginAccess(
			"ConsentManagementEBP");
	}

	@Override
	public GetPatientConsentRsp getPatientConsent(GetPatientConsentRq rq)
		throws EhrException
	{
		// The request goes to the plug-in as received. The connection context is created on every
		// call rather than kept in a field.
		return getEBPAccess().getPatientConsent(rq,
			createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public UpdatePatientConsentRsp updatePatientConsent(
		UpdatePatientConsentRq rq) throws EhrException
	{
		// The update itself happens in the plug-in; this servlet changes no local state.
		return getEBPAccess().updatePatientConsent(rq,
			createEhrBasePluginConnectionContext(), null);
	}



		@Override
		public GetHealthCareProvidersRsp getHealthCareProviders(GetHealthCareProvidersRq rq) throws EhrException {
			// Same delegation as above; the provider list comes entirely from the plug-in
			// response.
			return getEBPAccess().getHealthCareProviders(rq, 
				 createEhrBasePluginConnectionContext(), null);
		}

		@Override
		public GetConsentUseCasesRsp getConsentUseCases(GetConsentUseCasesRq rq) throws EhrException {
			return getEBPAccess().getConsentUseCases(rq, 
				 createEhrBasePluginConnectionContext(), null);
		}

		@Override
		public GetPatientAgreementToPrintRsp getPatientAgreementToPrint(GetPatientAgreementToPrintRq rq)
				throws EhrException {
			return getEBPAccess().getPatientAgreementToPrint(rq, 
				 createEhrBasePluginConnectionContext(), null);
		}

		@Override
		public GetCurrentHealthCareProviderRsp getCurrentHealthCareProvider(
				GetCurrentHealthCareProviderRq rq) throws EhrException {
			return getEBPAccess().getCurrentHealthCareProvider(rq, 
				 createEhrBasePluginConnectionContext(), null);
		}

		@Override
		public DocumentCommunityMoveResponse moveDocumentCommunity(
				DocumentCommunityMoveRequest rq) throws EhrException {
			return getEBPAccess().moveDocumentCommunity(rq, 
				 createEhrBasePluginConnectionContext(), null);
		}
		
		@Override
		public ConsentManagementSubmitEvdsRsp submitEvds(ConsentManagementSubmitEvdsRq rq) throws EhrException {
			// Delegates like the other methods; whatever the plug-in returns, including null,
			// reaches the client unchanged.
			return getEBPAccess().submitEvds(rq, 
				 createEhrBasePluginConnectionContext(), null);
		}

}
