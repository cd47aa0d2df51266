/*
 * Stands in for the consent management servlet with canned answers, so the GWT client can run
 * without the plug-in server API. No method reads its request argument. getPatientConsent and
 * getConsentUseCases build the same three consent use cases, with keys in the order acp:rsp:01,
 * acp:rsp:03, acp:rsp:02. The other methods return newly constructed responses with nothing set,
 * and submitEvds returns null. It extends GWT's RemoteServiceServlet directly, so unlike the real
 * implementation it does not use the EHR session, and it keeps no state between calls.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentManagementSubmitEvdsRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentManagementSubmitEvdsRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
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
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.UpdatePatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.UpdatePatientConsentRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.ehr.shared.exception.EhrException;

import java.util.ArrayList;
import java.util.List;

/**
 * Mock implementation of EhrRS_ConsentManagement returning fixed sample data
 * or empty responses instead of calling the plug-in server API.
 */
public class EhrRS_ConsentManagementMockImpl extends RemoteServiceServlet
	implements EhrRS_ConsentManagement
{
	private static final long serialVersionUID = 5078236814346567931L;



	@Override
	public GetPatientConsentRsp getPatientConsent(GetPatientConsentRq rq)
		throws EhrException
	{
		// Capacity 3 matches the three entries added below.
		List<PatientConsentClientDto>listPatientConsentClient = new ArrayList<>(3);
		PatientConsentClientDto patientConsentClient = null;

		// Each DTO gets only a use case; no other field of PatientConsentClientDto is set here.
		patientConsentClient = new PatientConsentClientDto();
		ConsentUseCase consentUseCase = new ConsentUseCase();
		// Each use case is identified three ways: an attribute under "key", a URN OID id and a
		// display name. For every entry here, the trailing digit of the key matches the last OID
		// component, for example 01 with .1.
		consentUseCase.setAttribute("key", "acp:rsp:01");
		consentUseCase.setId("urn:oid:1.2.276.0.76.3.1.250.12.3.8.9.1");
		consentUseCase.setName("Beispielnetz-Klinikum Aufnahme- und Entlassmangement");
		patientConsentClient.setConsentUseCase(consentUseCase);
		listPatientConsentClient.add(patientConsentClient);

		// The second entry uses key 03, not 02, so the list returns in the order 01, 03, 02, which
		// is what the client receives.
		patientConsentClient = new PatientConsentClientDto();
		consentUseCase = new ConsentUseCase();
		consentUseCase.setAttribute("key", "acp:rsp:03");
		consentUseCase.setId("urn:oid:1.2.276.0.76.3.1.250.12.3.8.9.3");
		consentUseCase.setName("Bundeseinheitlicher Medikationsplan - elektronischer Austausch");
		patientConsentClient.setConsentUseCase(consentUseCase);
		listPatientConsentClient.add(patientConsentClient);

		patientConsentClient = new PatientConsentClientDto();
		consentUseCase = new ConsentUseCase();
		consentUseCase.setAttribute("key", "acp:rsp:02");
		consentUseCase.setId("urn:oid:1.2.276.0.76.3.1.250.12.3.8.9.2");
		consentUseCase.setName("Meine Schwangerschaft+");
		patientConsentClient.setConsentUseCase(consentUseCase);
		listPatientConsentClient.add(patientConsentClient);

		return new GetPatientConsentRsp(listPatientConsentClient);
	}

	@Override
	public UpdatePatientConsentRsp updatePatientConsent(
		UpdatePatientConsentRq rq) throws EhrException
	{
		
		// Accepts any update and stores nothing, so a later getPatientConsent still returns the
		// same fixed three entries.
		return new UpdatePatientConsentRsp();
	}

		@Override
		public GetHealthCareProvidersRsp getHealthCareProviders(GetHealthCareProvidersRq rq) throws EhrException {
			 
			// The response has no providers set, whatever the request asks for.
			return new GetHealthCareProvidersRsp();
		}

		@Override
		public GetConsentUseCasesRsp getConsentUseCases(GetConsentUseCasesRq rq) throws EhrException {
			// Builds bare ConsentUseCase objects with the same key, id, name and order as
			// getPatientConsent. Changing one set without the other makes the two mock calls
			// disagree.
			List<ConsentUseCase>listConsentUseCase = new ArrayList<>(3);
			ConsentUseCase consentUseCase = new ConsentUseCase();
			consentUseCase.setAttribute("key", "acp:rsp:01");
			consentUseCase.setId("urn:oid:1.2.276.0.76.3.1.250.12.3.8.9.1");
			consentUseCase.setName("Beispielnetz-Klinikum Aufnahme- und Entlassmangement");
			listConsentUseCase.add(consentUseCase);

			consentUseCase = new ConsentUseCase();
			consentUseCase.setAttribute("key", "acp:rsp:03");
			consentUseCase.setId("urn:oid:1.2.276.0.76.3.1.250.12.3.8.9.3");
			consentUseCase.setName("Bundeseinheitlicher Medikationsplan - elektronischer Austausch");
			listConsentUseCase.add(consentUseCase);

			consentUseCase = new ConsentUseCase();
			consentUseCase.setAttribute("key", "acp:rsp:02");
			consentUseCase.setId("urn:oid:1.2.276.0.76.3.1.250.12.3.8.9.2");
			consentUseCase.setName("Meine Schwangerschaft+");
			listConsentUseCase.add(consentUseCase);

			
			return new GetConsentUseCasesRsp(listConsentUseCase);
		}

		@Override
		public GetPatientAgreementToPrintRsp getPatientAgreementToPrint(GetPatientAgreementToPrintRq rq)
				throws EhrException {
			 
			// The response has no content set.
			return new GetPatientAgreementToPrintRsp();
		}

		@Override
		public GetCurrentHealthCareProviderRsp getCurrentHealthCareProvider(
				GetCurrentHealthCareProviderRq rq) throws EhrException {
			 
			// The response has no provider set.
			return new GetCurrentHealthCareProviderRsp();
		}

		@Override
		public DocumentCommunityMoveResponse moveDocumentCommunity(
				DocumentCommunityMoveRequest rq) throws EhrException {
			 
			// Reports a move without performing anything.
			return new DocumentCommunityMoveResponse();
		}

		@Override
		public ConsentManagementSubmitEvdsRsp submitEvds(ConsentManagementSubmitEvdsRq rq) throws EhrException {
			 
			// Returns null rather than a response object, so a client calling submitEvds on this
			// mock gets no response data.
			return null;
		}

}
