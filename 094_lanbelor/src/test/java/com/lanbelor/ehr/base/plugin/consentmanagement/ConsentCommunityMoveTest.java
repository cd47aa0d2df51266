package com.lanbelor.ehr.base.plugin.consentmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.consentmanagement.data.DocumentCommunityMoveRequest;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.DocumentCommunityMoveResponse;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto.ConsentUseCaseStatus;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.server.EhrRS_XdsConsumerImpl;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceTestData;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.server.EhrRS_XdsSourceImpl;
import com.lanbelor.ehr.base.plugin.cda.gwt.remoting.server.EhrRS_CdaImpl;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.extras.DocumentFlagMeaning;

import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A patient's documents moved between the private and the public community by the plugin for a provider logged in:
 * a private document with use cases copied to the public community (its event codes the use cases, referring to the
 * original), the public copy's use cases changed, the copy deleted when no use case is left.
 */
class ConsentCommunityMoveTest extends ConsentTestData {

	@Test
	void aPrivateDocumentIsCopiedToThePublicCommunityChangedAndDeletedAgain() throws Exception {
		HttpClient browser = WebAppTestServer.client();
		String id = WebAppLogIn.session(app, browser, "JaneDoe", "Jane Doe", "Doctor");
		EhrRS_ConsentManagement doctor = app.service(browser, EhrRS_ConsentManagement.class);
		SourceSubmissionClientDto report = new SourceSubmissionClientDto();
		report.setSubmissionSet(XdsSourceTestData.dischargeSummary(WebAppLogIn.rpc(new EhrRS_CdaImpl(), id)).getSubmissionSet());
		report.setDocuments(new java.util.ArrayList<>(List.of(XdsSourceTestData.labReportPdf(WebAppLogIn.rpc(new EhrRS_CdaImpl(), id), "1.2.3.4.94.1"))));
		WebAppLogIn.rpc(new EhrRS_XdsSourceImpl(), id).submit(new XdsSrcSubmitReq(anna(), report));

		DocumentClientDto original = document(id, "1.2.3.4.94.1");
		String originalUuid = original.getUUID();
		original.setDocumentFlags(flag(DocumentFlagMeaning.COMMUNITY_PRIVATE));
		PatientConsentClientDto diabetes = selected(doctor, "acp:rsp:gen:diabetes");
		DocumentCommunityMoveResponse copied = doctor.moveDocumentCommunity(new DocumentCommunityMoveRequest(anna(), original, new ArrayList<>(List.of(diabetes)), null));
		DocumentClientDto copy = document(id, null);
		assertEquals(copy.getUUID(), copied.getUUID());
		assertEquals("diabetes", copy.getEventCode().get(0).getNodeRepresentation());
		assertTrue(copy.getReferenceIdList().get(0).startsWith(originalUuid + "^^^&&ISO^urn:oid:1.2.3.4.99.9"), copy.getReferenceIdList().toString());
		assertEquals(new String(registry.documents.get("1.2.3.4.94.1")), new String(registry.documents.get(copy.getUniqueId())));

		// the public copy's use case changed: its event codes updated
		copy.setDocumentFlags(flag(DocumentFlagMeaning.COMMUNITY_PUBLIC));
		doctor.moveDocumentCommunity(new DocumentCommunityMoveRequest(anna(), copy, new ArrayList<>(List.of(selected(doctor, "acp:rsp:gen:cardiology"))), null));
		copy = document(id, null);
		assertEquals("cardiology", copy.getEventCode().get(0).getNodeRepresentation());
		// the same use case again changes nothing
		copy.setDocumentFlags(flag(DocumentFlagMeaning.COMMUNITY_PUBLIC));
		assertNull(doctor.moveDocumentCommunity(new DocumentCommunityMoveRequest(anna(), copy, new ArrayList<>(List.of(selected(doctor, "acp:rsp:gen:cardiology"))), null)).getUUID());

		// no use case left: the public copy deleted, the private original named
		DocumentCommunityMoveResponse deleted = doctor.moveDocumentCommunity(new DocumentCommunityMoveRequest(anna(), copy, new ArrayList<>(), null));
		assertEquals(originalUuid, deleted.getUUID());
		assertNull(document(id, null));
		assertEquals(1, documents("X4801").size());
	}

	private static HashMap<String, Boolean> flag(DocumentFlagMeaning community) {
		return new HashMap<>(java.util.Map.of(community.name(), true));
	}

	private static PatientConsentClientDto selected(EhrRS_ConsentManagement service, String useCase) throws Exception {
		PatientConsentClientDto consent = consent(service, useCase, ConsentUseCaseStatus.UNCHANGED);
		consent.setSelected(true);
		return consent;
	}

	/** Anna's approved document of the unique id (null: the one that is not the original), as the XDS consumer finds it. */
	private static DocumentClientDto document(String id, String uniqueId) throws Exception {
		for (DocumentClientDto d : WebAppLogIn.rpc(new EhrRS_XdsConsumerImpl(), id).queryPatientContent(new EhrXdsQArgsReq(anna().getPid(), null)).getResponseData().getDocuments())
			if (d.getDocStatus().endsWith("Approved") && (uniqueId != null ? uniqueId.equals(d.getUniqueId()) : !"1.2.3.4.94.1".equals(d.getUniqueId())))
				return d;
		return null;
	}
}
