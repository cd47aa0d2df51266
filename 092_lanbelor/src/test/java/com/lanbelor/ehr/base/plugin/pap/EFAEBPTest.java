package com.lanbelor.ehr.base.plugin.pap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.pap.data.EFACreateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFAPermission;
import com.lanbelor.ehr.base.plugin.pap.data.EFAQueryRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFAQueryRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EFAUpdateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFAUpdateRsp;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceTestData;
import com.lanbelor.ehr.base.plugin.xdw.XdwEBPTest;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer.RpcException;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_EFA;
import com.lanbelor.xds.standin.XdsRegistryStandIn;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The EFA plugin as the web app runs it (found by its PluginCfg.xml, configured by the EFAEBP element of
 * cs/EhrBase.xml), called at the EHR portal's module base as its EFA screen and the EFA close do, for a user of the
 * web app's log-in: two case-record folders of a patient created with their consent at the registry/repository
 * stand-in, a third of a purpose the patient has refused, the permissions of a consent read and updated.
 */
class EFAEBPTest extends XdsSourceTestData {

	private static IHEClassificationClientDto purpose(String code) {
		IHEClassificationClientDto purpose = new IHEClassificationClientDto();
		purpose.setNodeRepresentation(code);
		purpose.setValue(code);
		purpose.setSchema(new String[] { "1.2.276.0.76.3.1.81.81.1" });
		return purpose;
	}

	private static EFAPermission permission(String person) {
		AuthorMetadataClientDto author = new AuthorMetadataClientDto();
		author.setPerson(person);
		author.setInstitution(new ArrayList<>(List.of("Sample Hospital^^^^^^^^^1.2.3.4.5.6")));
		return new EFAPermission(author, null, false);
	}

	/** The creation of the patient's folder of the purpose, as the EFA screen sends it. */
	private static EFACreateRq folder(String purpose, String consent) {
		FolderClientDto folder = new FolderClientDto();
		folder.setName("Case record " + purpose);
		folder.setDescription(consent);
		folder.setCodeList(new ArrayList<>(List.of(purpose(purpose))));
		folder.setCreateFolder(true);
		SourceSubmissionClientDto submission = new SourceSubmissionClientDto();
		submission.setFolder(folder);
		submission.setDocuments(new ArrayList<>());
		EFACreateRq rq = new EFACreateRq();
		rq.setPatient(patient());
		rq.setSrcSubmission(submission);
		rq.setHealthRecordManagement(permission("JaneDoe"));
		rq.setConsent(consent);
		rq.setStakeholderList(new ArrayList<>(List.of(permission("MaxMuster"))));
		return rq;
	}

	/** The folders the registry stand-in holds (its packages with a folder's patient id). */
	private static long folders() {
		return registry.objects.values().stream().filter(o -> "RegistryPackage".equals(o.getLocalName())).filter(o -> {
			NodeList ids = o.getElementsByTagNameNS(XdsRegistryStandIn.RIM, "ExternalIdentifier");
			return IntStream.range(0, ids.getLength()).anyMatch(i -> "urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a".equals(((Element) ids.item(i)).getAttribute("identificationScheme")));
		}).count();
	}

	@Test
	void caseRecordFoldersAreCreatedWithTheirConsentAndItsPermissionsUpdated() throws Exception {
		HttpClient user = WebAppLogIn.client(app, "JaneDoe", "Jane Doe", "Doctor");
		app.call(user, EhrRS_EFA.class, "createEFAFolderWithPermission", folder("E100", "Knee surgery"));
		app.call(user, EhrRS_EFA.class, "createEFAFolderWithPermission", folder("E200", "Physiotherapy"));
		assertEquals(2, folders());

		// a second folder of a purpose the patient's case records have is refused (the folders found through the XDS consumer)
		RpcException refused = assertThrows(RpcException.class, () -> app.call(user, EhrRS_EFA.class, "createEFAFolderWithPermission", folder("E100", "Knee again")));
		assertTrue((refused.getCause() + refused.response).contains("Specific EFA Folder is already created."), refused.response);

		// the consent of the first folder, as the patient's content lists it
		String consentId = registry.documents.entrySet().stream().filter(e -> new String(e.getValue()).contains("Knee surgery")).findFirst().orElseThrow().getKey();
		EFAQueryRq query = new EFAQueryRq();
		query.setPatient(patient());
		query.setEFAPatientConsent(XdwEBPTest.document(app, user, consentId));
		EFAQueryRsp permissions = (EFAQueryRsp) app.call(user, EhrRS_EFA.class, "queryEFAFolderPermission", query);
		assertEquals("Knee surgery", permissions.getConsent());
		assertEquals("JaneDoe", permissions.getHealthRecordManagement().getPerson().getPerson());
		assertEquals("MaxMuster", permissions.getStakeholderList().get(0).getPerson().getPerson());

		// the EFA close: the user the only stakeholder, by a consent that replaces the first
		EFAUpdateRq close = new EFAUpdateRq();
		close.setPatient(patient());
		close.setStakeholderList(new ArrayList<>(List.of(permission("JaneDoe"))));
		close.setFolderCodeList(new ArrayList<>(List.of(purpose("E100"))));
		close.setEFAPatientConsent(query.getEFAPatientConsent());
		EFAUpdateRsp updated = (EFAUpdateRsp) app.call(user, EhrRS_EFA.class, "updateEFAFolderPermission", close);
		assertEquals(XdsRegistryStandIn.DEPRECATED, registry.objects.get(query.getEFAPatientConsent().getUUID()).getAttribute("status"));
		query.setEFAPatientConsent(XdwEBPTest.document(app, user, updated.getUpdatedConsentDocument().getUniqueId()));
		permissions = (EFAQueryRsp) app.call(user, EhrRS_EFA.class, "queryEFAFolderPermission", query);
		assertNull(permissions.getConsent());
		assertEquals(List.of("JaneDoe"), permissions.getStakeholderList().stream().map(p -> p.getPerson().getPerson()).toList());
	}
}
