package com.lanbelor.ehr.base.plugin.consentmanagement.handler;

import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPAccess;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPCreator;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPCfg;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.ConsentSubmit;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.XacmlSubmit;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.HPDLoader;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.UserRoleConsentManagement;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.UtilUserRoleConsentManagement;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentPolicy;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * DE: Der Handler, der alle Aufgaben des {@link EhrBasePluginHandler}s für das Consent-Management übernimmt.
 * </br>
 */
public class ConsentManagementHandler extends
		EhrBasePluginHandler<ConsentManagementEBPCfg> {

	/**
	 * The caller should have previously ensured that the operation is authorized!
	 * 
	 * @param patient              Details about the patient
	 * @param userRoleCnsModul     Role of the current user in the module
	 *                             "consent-management".
	 * @param patientConsent       Piece of information about what the patient
	 *                             wants in terms of consents.
	 * @param consentSubmitConfig  Configuration for the BPPC submit.
	 * @param xacmlSubmitConfig    Configuration for the XACML submit.
	 * @param hpdLoader            Consent-Handler with all available consent text
	 *                             templates afferents.
	 * @param connectionContext    Connection's context information that will be forwarded to iti-plugins.
	 *                             
	 * @param t                    DE: Log Trace Objekt
	 * @throws EhrException On execution of the request which was increased server-side
	 */
	protected void handlePatientConsent(EhrPatientClientDto patient,
			UserRoleConsentManagement userRoleCnsModul,
			PatientConsentClientDto patientConsent,
			ConsentSubmit consentSubmitConfig, XacmlSubmit xacmlSubmitConfig, HPDLoader hpdLoader,
			EhrBasePluginConnectionContext connectionContext,
			STLSoap t)
			throws EhrException {

		// DE: Einfaches Logging
		t.info("handlePatientConsent: " + patientConsent.getConsentUseCase().getKey());
		// DE: Ganz schnell wieder raus, wenn PatientConsentClientDto.ConsentUseCaseStatus.UNCHANGED
		if (PatientConsentClientDto.ConsentUseCaseStatus.UNCHANGED == patientConsent.getConsentUseCaseStatus()) {
			// An unchanged use case ends here, before the catalogue lookup, so nothing is built or
			// submitted for it.
			t.info("Ignore usecase, because it has not changed");
			return;
		}
		
		t.info("Determined ConsentManagementRole: " + userRoleCnsModul);

		// DE: Flag ob der aktuelle User ein Patient ist
		boolean isPatient = UtilUserRoleConsentManagement.isRolePatient(userRoleCnsModul);
		t.info("User is a patient: " + isPatient);
		
		// DE: Flag ob es sich bei diesem Usecase um einen benutzerdefinierten Usecase handelt.
		boolean isCustomUseCase = patientConsent.getConsentUseCase().isCustom();
		t.info("UseCase is custom: " + isCustomUseCase);
		// DE: Prüfen ob es sich bei diesem Usecase um einen benutzerdefinierten Usecase handelt.
		if (isCustomUseCase && !isPatient) {
			// DE: Wenn der User kein Patient ist, ist kein benutzerdefinierter Usecase erlaubt
			t.warn("The user is not a patient and therefor not allowed to submit a custom usecase -> ignore usecase");
			// Only a patient may submit a custom use case. For any other role the request is
			// dropped with a warning rather than rejected with an exception.
			return;
		}
		
		// DE: UseCaseId
		String useCaseId = null;
		
		// DE: UseCase welcher vom User übermittelt wurde
		ConsentUseCase useCaseGiven = patientConsent.getConsentUseCase();
		
		// DE: UseCase welcher submittet werden soll
		ConsentUseCase useCaseToSubmit = null;
		
		// DE: Prüfen ob man BPPC Nachricht sendet
		boolean submitBppc = false;
		// DE: Prüfen ob man XACML absendet
		boolean submitXacml = false;
		
		// DE: Prüfen ob der UseCase entfernt wird
		boolean isRemove = false;

		t.startPart(getClass(), "Getting given UseCase from database");
		try {
			// DE: Passenden UseCase in DB finden
			useCaseId = useCaseGiven.getKey();
			t.info("UseCaseId: " + useCaseId);
			
			// DE: In der Regel ist die UseCaseId für die Suche äquivalent mit der Id des UseCases
			// DE: Wenn es sich um einen benutzerdefinierten Usecase handelt, hat die Id den Wert "custom"
			String useCaseIdToSearchWith = useCaseId;
			
			// DE: Bei benutzerdefinierten Usecase muss der Suchstring auf Custom gesetzt werden
			if (isCustomUseCase) {
				// DE: Wenn der UseCase benutzerdefiniert ist, muss der passende UseCase aus dem Catalog sein.
				useCaseIdToSearchWith = "custom";
			}
			// A custom use case is looked up under the catalogue key "custom", not its own key.
			// Every custom use case therefore starts from the same catalogue template.
			t.info("UseCaseId to search in database: " + useCaseIdToSearchWith);
			List<ConsentUseCase> foundUseCase = hpdLoader.getUseCaseForId(useCaseIdToSearchWith, t);
			// Only an unambiguous match is used. A null result, an empty list or more than one hit
			// leaves useCaseToSubmit null, and the method returns below.
			if (foundUseCase != null && foundUseCase.size() == 1) {
				t.info("UseCase was found in database");
				useCaseToSubmit = foundUseCase.get(0);
			}
		} finally {
			t.stopActPart();
		}
		// DE: Wenn UseCase nicht gefunden, dann ausgehen
		if (useCaseToSubmit == null) {
			t.warn("UseCase not found in database --> doing nothing");
			return;
		}
		
		// DE: Die ConsentPolicy welche bei der Generierung des BPPC Dokuments verwendet werden soll
		ConsentPolicy consentPolicyToUseBppc = null;
		
		// DE: Die ConsentPolicy welche bei der Generierung des XACML Dokuments verwendet werden soll
		ConsentPolicy consentPolicyToUseXacml = null;
		
		// DE: Die ConsentPolicy welche bei der Generierung des Identification-Eintrags verwendet werden soll
		ConsentPolicy consentPolicyToUseCustomUseCaseIdentification = null;

		// DE: Liste von ConsentPolicies, welche für die Erstellung aller Einträge im BPPC Dokument benötigt werden
		List<ConsentPolicy> consentPoliciesForBppc = new ArrayList<ConsentPolicy>();
		
		if (PatientConsentClientDto.ConsentUseCaseStatus.NEW == patientConsent.getConsentUseCaseStatus()) {
			// DE: Einen neuen Consent erstellen
			t.info("UseCase has status NEW");
			
			// DE: Neu erstellte benutzerdefinierte UseCases erhalten eine eigene Id
			if (isCustomUseCase) {
				// A new custom use case gets a fresh random UUID. It is written into the given use
				// case (id and "key" attribute) and into the catalogue object. useCaseId is
				// updated too, so the identification policy set further down carries the UUID
				// instead of the key sent by the client.
				t.info("Generate new UUID for custom use case");
				// DE: Custom Buchungen erhalten eine generierte UUID
				String customnUseCaseIdGenerated = UUID.randomUUID().toString();
				t.info("Generated UUID: " + customnUseCaseIdGenerated);
				
				// DE: Verwendung der UUID in den verschiedenen Consent-Objekten
				useCaseGiven.setId(customnUseCaseIdGenerated);
				
				useCaseGiven.setAttribute("key", customnUseCaseIdGenerated);
				
				useCaseToSubmit.setId(customnUseCaseIdGenerated);
				
				useCaseId = customnUseCaseIdGenerated;
			}
			
			// DE: Bei einem neuen Consent wird immer ein BPPC erstellt
			submitBppc = true;
			// DE: Ein XACML wird ebenfalls immer gesendet
			submitXacml = true;
			
			// DE: Hinzufügen der OptIn Policy
			consentPoliciesForBppc.add(useCaseToSubmit.getPolicyOptIn());
			
			// DE: Hinzufügen der XACML Policy
			consentPolicyToUseXacml = useCaseToSubmit.getPolicyLeJa();
			
		} else if (PatientConsentClientDto.ConsentUseCaseStatus.REMOVED == patientConsent.getConsentUseCaseStatus()) {
			// DE: Einen Consent entfernen
			t.info("UseCase has status REMOVED");
			
			// DE: BPPC Submit verwenden
			isRemove = true;
			// isRemove suppresses the XACML branch even for custom use cases, because that branch
			// is otherwise entered whenever isCustomUseCase is true. A removal submits only the
			// OptOut BPPC.
			submitBppc = true;
			
			// DE: OptOut Nachricht übermitteln
			consentPoliciesForBppc.add(useCaseToSubmit.getPolicyOptOut());
			
		} else if (PatientConsentClientDto.ConsentUseCaseStatus.CHANGED == patientConsent.getConsentUseCaseStatus()) {
			// DE: Einen bestehenden Consent abändern
			t.info("UseCase has status CHANGED");
			
			// DE: Wenn ein vorhandener Consent verändert wurde ist es ein BPPC Update und ein XACML Update
			submitBppc = true;
			submitXacml = true;
			
			// DE: Hinzufügen der OptIn Policy
			consentPoliciesForBppc.add(useCaseToSubmit.getPolicyOptIn());
						
			// DE: Hinzufügen der XACML Policy
			consentPolicyToUseXacml = useCaseToSubmit.getPolicyLeJa();
			
		} else if (PatientConsentClientDto.ConsentUseCaseStatus.REMOVED_HCP == patientConsent.getConsentUseCaseStatus() && !isPatient) {
			// DE: Einen Consent abändern, welcher in der Vergangenheit durch einen HCP entfernt wurde
			t.info("UseCase has status REMOVED_HCP");
			
			// DE: Vorhandenen Consent mit einer Ablehnung versehen
			submitBppc = true;
						
			// DE: Hinzufügen der LeNein Policy
			consentPoliciesForBppc.add(useCaseToSubmit.getPolicyLeNein());
		} else {
			// DE: Ohne gültigen Status kann auf den UseCase nicht gehandelt werden.
			t.warn("UseCase has no valid status --> doing nothing");
			// Any other status, or a null status, ends here without submitting anything.
			return;
		}
		
		// DE: Spezial behandlung bei custom UseCases
		if (isCustomUseCase) {
			// DE: Aufbau der ConsentPolicyIdentification für den benutzerdefinierten Usecase
			consentPolicyToUseCustomUseCaseIdentification = useCaseToSubmit.getPolicyIdentification();
			// The identification policy is overwritten with the use case id (a UUID for NEW, the
			// client key otherwise) and the name the patient gave. It is appended after the OptIn
			// or OptOut policy, so the BPPC lists the status policy first. It also replaces the
			// LeJa policy as the XACML policy.
			consentPolicyToUseCustomUseCaseIdentification.setPolicySetId(useCaseId);
			consentPolicyToUseCustomUseCaseIdentification.setDescription(patientConsent.getConsentUseCase().getName());
			
			// DE: Anhängen der Identification Policy an die bestehende Liste von Policies, welche im BPPC Dokument benutzt werden
			consentPoliciesForBppc.add(consentPolicyToUseCustomUseCaseIdentification);
			
			// DE: Überschreiben der XACML-Policy mit der Identification Policy
			consentPolicyToUseXacml = consentPolicyToUseCustomUseCaseIdentification;
		}
		
		DocumentClientDto documentBppc = null;
		DocumentClientDto documentXacml = null;
		
		// DE: BPPC zusammenstellen
		if (isCustomUseCase || submitBppc) {
			t.info("Will create BPPC");
			
			if (consentPoliciesForBppc == null || consentPoliciesForBppc.isEmpty()) {
				t.warn("No policies available for BPPC-Submit --> doing nothing");
			} else {				
				t.info("Policy for BPPC-Submit:");
				t.info(consentPolicyToUseBppc);
				// DE: BPPC Aufbauen
				documentBppc = createBppcDocument(patient,
						consentPoliciesForBppc, consentSubmitConfig, t);
				t.addContent(STLLevel.INFO, new STLContentClientDto(documentBppc, "Created BPPC-Document"));
			}
		}
		
		// DE: XACML zusammenstellen
		if (!isRemove && (isCustomUseCase || submitXacml)) {
			
			// XACML is only ever produced for patients. A healthcare professional's change leads
			// to a BPPC submission only.
			if (isPatient) {
				
				t.info("Will create XACML");
				if (consentPolicyToUseXacml == null) {
					t.warn("No policy available for XACML-Submit --> doing nothing");
				} else {
					t.info("Policy for XACML-Submit:");
					t.info(consentPolicyToUseXacml);
			
					// DE: XACML Config überprüfen
					if (xacmlSubmitConfig == null) {
						// The missing configuration is only an error when an XACML document is
						// actually needed. Throwing here aborts before the XDS submit, so a BPPC
						// document already built is not submitted either.
						throw new EhrException(EhrExceptionCode.CONFIG, "No XcmlSubmit-Config available!");
					}
					
					documentXacml = createXacmlDocument(patient,
							patientConsent, xacmlSubmitConfig, consentPolicyToUseXacml, t);			
					t.addContent(STLLevel.INFO, new STLContentClientDto(documentXacml, "Created XACML-Document"));
				}
			} else {
				t.warn("Submit XACML is only allowed as patient");
			}
		}

		// Document order is BPPC first, then XACML. Both go into one submission set whose content
		// type comes from the BPPC configuration, even when only the XACML document is present.
		ArrayList<DocumentClientDto> documentsToSubmit = new ArrayList<DocumentClientDto>(0);
		
		if (documentBppc != null) {					
			// DE: Erstelltes Dokument in die Liste an verfügbaren Dokumenten aufnehmen
			documentsToSubmit.add(documentBppc);	
		}
		
		if (documentXacml != null) {
			// DE: Erstelltes Dokument in die Liste an verfügbaren Dokumenten aufnehmen
			documentsToSubmit.add(documentXacml);	
		}
		
		if (documentsToSubmit == null || documentsToSubmit.isEmpty()) {
			// DE: Es wurde kein Dokument erstellt
			t.warn("No documents to submit -> doing nothing");
		} else {

			// DE: Erstellt ein SubmissionSet mit den codes, welche für die Submit Erstellung gelten
			
			SubmissionSetClientDto submissionSet = createSubmissionSet(createIheClassificationClientDto(consentSubmitConfig.getContentTypeCode()), null, null, t);
			t.addContent(STLLevel.INFO, new STLContentClientDto(submissionSet, "Created SubmissionSet"));
			
			// DE: Erstelle das SourceSubmission Objekt
			SourceSubmissionClientDto sourceSubmission = createSourceSubmission(submissionSet, documentsToSubmit);
			t.addContent(STLLevel.INFO, new STLContentClientDto(sourceSubmission, "Created SourceSubmissiont"));
			
			// Einreichen der Dokumente im XDS via XDS PLugin
			XdsSrcSubmitReq xdsSrcSubmitRq = new XdsSrcSubmitReq();
			xdsSrcSubmitRq.setPatient(patient);
			xdsSrcSubmitRq.setSrcSubmission(sourceSubmission);
			
			// DE: Konfiguration für das XdsSource Objekt übernehmen
			xdsSrcSubmitRq.setXdsSource(consentSubmitConfig.getXdsSource());
			t.addContent(STLLevel.INFO, new STLContentObjToString(xdsSrcSubmitRq, "XdsSrcSubmitReq"));
			// The XDS source plugin is resolved by name from the current session for each call.
			XdsSourceEBPAccess xdsSourceEbp = (XdsSourceEBPAccess) getSession().getPluginAccess(
					XdsSourceEBPCreator.PLUGIN_NAME, t);
			xdsSourceEbp.submit(xdsSrcSubmitRq, connectionContext, t);
		}
	}
	
	/**
	 * Creates the XACML document based on the given parameters
	 * 
	 * @param patient
	 * @param patientConsent
	 * @param xacmlSubmitCfg
	 * @param consentPolicy
	 * @param t
	 * @return
	 * @throws EhrException
	 */
	protected DocumentClientDto createXacmlDocument(EhrPatientClientDto patient, PatientConsentClientDto patientConsent, XacmlSubmit xacmlSubmitCfg, ConsentPolicy consentPolicy, STLSoap t) throws EhrException {
		// The XACML bytes are built from the patient consent itself. The policy only supplies the
		// event code and the document name.
		byte[] byteXacml = createXacml(patient, patientConsent, xacmlSubmitCfg.getCustomUseCaseCodeSystem(), t);
		// The single event code uses the policy set id as code, the description as display name,
		// and the policy's code system.
		ArrayList<IHEClassificationClientDto> eventCodes = createIheClassificationList(createIheClassificationClientDto(consentPolicy.getPolicySetId(), consentPolicy.getDescription(),  consentPolicy.getCodeSystem()));
		// The policy description becomes the name of the XACML document's own submission set. No
		// description is passed.
		DocumentClientDto documentXacml = createDocumentForXacmlSubmit(byteXacml, xacmlSubmitCfg, eventCodes, consentPolicy.getDescription(), null,  t);
		return documentXacml;
	}
	
	/**
	 * Creates the corresponding BPPC-Document for the given ConsentPolicy-List
	 * 
	 * @param patient the Patient dto.
	 * @param consentPolicies List with the ConsentPolicy-Elements for the BPPC.
	 * @param consentSubmitConfig the ConsentSubmit Configuration.
	 * @param t the trace object.
	 * @return Returns the into cda converted BPPC as a DocumentClientDto.
	 * @throws EhrException which was thrown by the underlying iti-plugins.
	 */
	protected DocumentClientDto createBppcDocument(EhrPatientClientDto patient, List<ConsentPolicy> consentPolicies, ConsentSubmit consentSubmitConfig, STLSoap t) throws EhrException {
		t.startPart(getClass(), "createBppcForSubmit");
		
		// An empty policy list is an error here, rather than producing an empty BPPC document.
		if (consentPolicies == null || consentPolicies.isEmpty()) {
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "No ConsentPolicies given!");
		}
		
		DocumentClientDto document = null;
		try {
			CdaEBPAccess cdaEbp = (CdaEBPAccess) getSession().getPluginAccess(CdaEBPCreator.PLUGIN_NAME, t);
			
			CdaBppcCreationRq rqCdaBppcCreation = new CdaBppcCreationRq();
			rqCdaBppcCreation.setPatient(patient);
			// Only the language part of the user locale is passed, for example "de" for a German
			// locale.
			rqCdaBppcCreation.setLocale(getUserLocale().getLanguage());
						
			for (ConsentPolicy currentConsentPolicy : consentPolicies) {
				t.info("Add BPPCPolicy");
				t.info(currentConsentPolicy.toStringShort());
				// Each consent policy is copied into a BPPC policy in list order. Only the set id,
				// description, code system and code system name are carried over.
				BPPCPolicy bppcPolicy = new BPPCPolicy();				
				bppcPolicy.setPolicySetId(currentConsentPolicy.getPolicySetId());
				bppcPolicy.setDescription(currentConsentPolicy.getDescription());
				bppcPolicy.setCodeSystem(currentConsentPolicy.getCodeSystem());
				bppcPolicy.setCodeSystemName(currentConsentPolicy.getCodeSystemName());
				
				rqCdaBppcCreation.getBPPCPolicyList().add(bppcPolicy);
			}

			CdaBppcCreationRsp rspCdaBppcCreation = cdaEbp.createBPPC(rqCdaBppcCreation, t);
			
			t.startPart(getClass(), "getCdaMetadataBinding");
			CdaMetadataBindingRsp rspCdaMetadataBinding = null;
			try {
				CdaMetadataBindingRq rqCdaMetadataBinding = new CdaMetadataBindingRq();
		
				// The binding request holds exactly one CDA, so the document at index 0 below is
				// the BPPC just created.
				rqCdaMetadataBinding.getDocumentList().add(rspCdaBppcCreation.getCda());
		
				rspCdaMetadataBinding = cdaEbp.getCdaMetadataBinding(rqCdaMetadataBinding, t);
			} finally {		
				t.stopActPart();
			}
			
			document = rspCdaMetadataBinding.getSrcSubmission().getDocuments().get(0); 
						
			IHEClassificationClientDto formatCode = createIheClassificationClientDto(consentSubmitConfig.getFormatCode());
			IHEClassificationClientDto classCode = createIheClassificationClientDto(consentSubmitConfig.getClassCode());
			IHEClassificationClientDto typeCode = createIheClassificationClientDto(consentSubmitConfig.getTypeCode());
			IHEClassificationClientDto healthcareFacilityCode = createIheClassificationClientDto(consentSubmitConfig.getHealthcareFacilityTypeCode());
			IHEClassificationClientDto practiceSettingCode = createIheClassificationClientDto(consentSubmitConfig.getPracticeSettingCode());
			IHEClassificationClientDto confidentialityCode = createIheClassificationClientDto(consentSubmitConfig.getConfidentialityCode());
			createIheClassificationClientDto(consentSubmitConfig.getContentTypeCode());
			Locale userLocale = getUserLocale();
			
			// Values only fill fields the metadata binding left empty, so metadata derived from
			// the CDA wins over the configured codes. No bytes, event codes or submission set are
			// passed for the BPPC document.
			createOrEnrichDocument(document, null, formatCode, classCode, typeCode, healthcareFacilityCode, practiceSettingCode, confidentialityCode, null, consentSubmitConfig.getMimeType(), userLocale.getLanguage(), null,  t);
		} finally {
			// Closes the outer trace part on every path, including exceptions from the CDA plugin.
			t.stopActPart();
		}
		
		return document;
	}	
	
	/**
	 * Creates an AuthorMetadataClientDto for the current user 
	 * 
	 * @param t
	 * @return
	 */
	protected ArrayList<AuthorMetadataClientDto> createAuthor(STLSoap t) {
		// The single author is the logged-in user: XCN person, login role and organisation XON.
		// Role and organisation are each wrapped in a modifiable one-element list.
		EhrBaseUser user = this.getSession().getUsr();
		ArrayList<AuthorMetadataClientDto> authors = new ArrayList<>(1);
		AuthorMetadataClientDto author = new AuthorMetadataClientDto();
		author.setPerson(user.getUserXCN());
		author.setRole(new ArrayList<String>(Arrays.asList(user.getLoginRole())));
		author.setInstitution(new ArrayList<String>(Arrays.asList(user.getLoginOrganisationXON())));
		authors.add(author);
		t.addContent(STLLevel.INFO, new STLContentClientDto(author, "Created Author"));
		return authors;
	}
	
	/**
	 * Create the document with all needed attributes populated
	 * 
	 * @param bytesDocument
	 * @param xacmlSubmitCfg
	 * @param eventCodes
	 * @param name
	 * @param description
	 * @param t
	 * @return
	 */
	protected DocumentClientDto createDocumentForXacmlSubmit(byte[] bytesDocument, XacmlSubmit xacmlSubmitCfg, ArrayList<IHEClassificationClientDto> eventCodes, String name, String description, STLSoap t) {

		IHEClassificationClientDto formatCode = createIheClassificationClientDto(xacmlSubmitCfg.getFormatCode());
		IHEClassificationClientDto classCode = createIheClassificationClientDto(xacmlSubmitCfg.getClassCode());
		IHEClassificationClientDto typeCode = createIheClassificationClientDto(xacmlSubmitCfg.getTypeCode());
		IHEClassificationClientDto healthcareFacilityCode = createIheClassificationClientDto(xacmlSubmitCfg.getHealthcareFacilityTypeCode());
		IHEClassificationClientDto practiceSettingCode = createIheClassificationClientDto(xacmlSubmitCfg.getPracticeSettingCode());
		IHEClassificationClientDto confidentialityCode = createIheClassificationClientDto(xacmlSubmitCfg.getConfidentialityCode());
		IHEClassificationClientDto contentTypeCode = createIheClassificationClientDto(xacmlSubmitCfg.getContentTypeCode());
		Locale userLocale = getUserLocale();
		
		return createOrEnrichDocument(null, bytesDocument, formatCode, classCode, typeCode, healthcareFacilityCode, practiceSettingCode, confidentialityCode, eventCodes, xacmlSubmitCfg.getMimeType(), userLocale.getLanguage(), createSubmissionSet(contentTypeCode, description, name, t), t);
	}
	
	/**
	 * Enrichtes the given document with all needed attributes or rather populates all needed attributes with data if not already populated
	 * 
	 * @param documentToEnrich
	 * @param bytesDocument
	 * @param formatCode
	 * @param classCode
	 * @param typeCode
	 * @param healthcareFacilityCode
	 * @param practiceSettingCode
	 * @param confidentialityCode
	 * @param eventCodes
	 * @param mimeType
	 * @param languageCode
	 * @param submissionSet
	 * @param t
	 * @return
	 */
	protected DocumentClientDto createOrEnrichDocument(DocumentClientDto documentToEnrich, byte[] bytesDocument,
			IHEClassificationClientDto formatCode, IHEClassificationClientDto classCode, IHEClassificationClientDto typeCode,
			IHEClassificationClientDto healthcareFacilityCode, IHEClassificationClientDto practiceSettingCode,
			IHEClassificationClientDto confidentialityCode, ArrayList<IHEClassificationClientDto> eventCodes, String mimeType, String languageCode,
			SubmissionSetClientDto submissionSet, STLSoap t) {
		
		// The given document is modified in place and returned. A null document is replaced by a
		// new one. Each field is set only when the argument is non-null and the field is still
		// empty, so existing values are never overwritten.
		DocumentClientDto documentToReturn = documentToEnrich;
		if (documentToReturn == null) {
			documentToReturn = new DocumentClientDto();
		}
		if (languageCode != null && documentToReturn.getLanguageCode() == null) {
			documentToReturn.setLanguageCode(languageCode);
		}
		
		if (mimeType != null && documentToReturn.getMimeType() == null) {
			documentToReturn.setMimeType(mimeType);
		}
		
		// The author is filled from the current user whenever the document has none or an empty
		// list. This is independent of the other arguments.
		if (documentToReturn.getAuthor() == null || documentToReturn.getAuthor().isEmpty()) {
			documentToReturn.setAuthor(createAuthor(t));
		}
		if (formatCode != null && documentToReturn.getFormatCode() == null) {
			documentToReturn.setFormatCode(formatCode);
		}
		
		if (classCode != null && documentToReturn.getClassCode() == null) {
			documentToReturn.setClassCode(classCode);
		}
		if (typeCode != null && documentToReturn.getTypeCode() == null) {
			documentToReturn.setTypeCode(typeCode);
		}
		
		if (healthcareFacilityCode != null && documentToReturn.getHealthcareFacilityCode() == null) {
			documentToReturn.setHealthcareFacilityCode(healthcareFacilityCode);
		}
		
		if (practiceSettingCode != null && documentToReturn.getPracticeSettingCode() == null) {
			documentToReturn.setPracticeSettingCode(practiceSettingCode);
		}
		
		// The single confidentiality code is wrapped in a new list. An empty existing list counts
		// as unset, the same as null.
		if (confidentialityCode != null && (documentToReturn.getConfidentialityCode() == null || documentToReturn.getConfidentialityCode().isEmpty())) {
			documentToReturn.setConfidentialityCode(new ArrayList<IHEClassificationClientDto>(Arrays.asList(confidentialityCode)));
		}
		
		// The event code list is assigned as given, not copied. An empty existing list counts as
		// unset.
		if (eventCodes != null&& (documentToReturn.getEventCode() == null || documentToReturn.getEventCode().isEmpty())) {
			documentToReturn.setEventCode(eventCodes);
		}
		
		if (bytesDocument != null && documentToReturn.getBytes() == null) {
			documentToReturn.setBytes(bytesDocument);
		}
		
		if (submissionSet != null && documentToReturn.getSubmissionSet() == null) {
			documentToReturn.setSubmissionSet(submissionSet);
		}
		
		return documentToReturn;
	}

	/**
	 * Create the SubmissionSet for a given document
	 * 
	 * @param contentTypeCode
	 * @param description
	 * @param name
	 * @param t
	 * @return
	 */
	protected SubmissionSetClientDto createSubmissionSet(IHEClassificationClientDto contentTypeCode, String description, String name, STLSoap t) {
		
		// Every submission set gets the current user as author.
		SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();
		
		
		submissionSet.setAuthor(createAuthor(t));
		if (contentTypeCode != null) {
			submissionSet.setContentTypeCode(contentTypeCode);
		}
		// An empty description or name is treated like null and left unset.
		if (description != null && !description.isEmpty()) {
			submissionSet.setDescription(description);
		}
		if (name != null && !name.isEmpty()) {
			submissionSet.setName(name);
		}
		
		return submissionSet;
	}
}
