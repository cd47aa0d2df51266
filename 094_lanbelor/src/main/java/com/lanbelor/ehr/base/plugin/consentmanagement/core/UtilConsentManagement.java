/*
 * Builds the XDS metadata for consent documents and submits them through the XdsSource plugin.
 * submitStaticUseCase drives the flow. It passes the use case's opt-in policy to
 * createBppcDocument, which has the CDA plugin create and bind a BPPC document and then fills any
 * missing metadata from the ConsentSubmit config. When a XACML config and a LeJa policy exist, it
 * also calls createXacmlDocument, which builds a XACML policy set with SPolicyCreator and wraps
 * its bytes in a document described by the XacmlSubmit config. The resulting documents go out in
 * one source submission. Each log part opened with startPart is closed by stopActPart in a finally
 * block.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.core;

import com.lanbelor.cda.bppc.data.BPPCPolicy;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPAccess;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPCreator;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaBppcCreationRsp;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.ConsentSubmit;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.XacmlSubmit;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.SPolicyCreator;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentPolicy;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.contents.STLXmlDocContent;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.xml.writer.XmlDumpUtil;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;

public class UtilConsentManagement {

	/**
	 * Read only by the instance createAuthor overload; every other member is static and receives
	 * the user as an argument.
	 */
	protected EhrBaseUser user = null;

	public UtilConsentManagement(EhrBaseUser user) {
		this.user = user;
	}

	public EhrBaseUser getUser() {
		return user;
	}

	/**
	 * A null code still yields an empty, non-null classification. createOrEnrichDocument therefore
	 * treats it as given and sets it on any document field that is still null. The schema is
	 * always a one-element array holding the coding scheme.
	 */
	public static IHEClassificationClientDto createIheClassificationClientDto(Code code) {
		IHEClassificationClientDto classification = new IHEClassificationClientDto();
		if (code != null) {
			classification.setNodeRepresentation(code.getCode());
			classification.setValue(code.getDisplay());
			classification.setSchema(new String[] { code.getCodingScheme() });
		}
		return classification;
	}

	public static IHEClassificationClientDto createIheClassificationClientDto(String nodeRepresentation, String display, String schema) {
		IHEClassificationClientDto classification = new IHEClassificationClientDto();
		classification.setNodeRepresentation(nodeRepresentation);
		classification.setValue(display);
		classification.setSchema(new String[] { schema });
		return classification;
	}

	/**
	 * Returns null rather than an empty list for null input, which createOrEnrichDocument then
	 * skips as no event codes.
	 */
	public static ArrayList<IHEClassificationClientDto> createIheClassificationList(IHEClassificationClientDto iheClassificationClientDto) {
		ArrayList<IHEClassificationClientDto> iheClassifications = null;
		if (iheClassificationClientDto != null) {
			iheClassifications = new ArrayList<>(1);
			iheClassifications.add(iheClassificationClientDto);
		}
		return iheClassifications;
	}

	/**
	 * Fills only gaps: each argument is applied only when it is non-null and the matching document
	 * field is null, or an empty list for author, confidentiality and event codes. Values already
	 * on the document are never overwritten. For example, a document whose mime type is already
	 * set keeps it whatever mimeType is passed, while a null language code on it takes
	 * languageCode.
	 */
	public static DocumentClientDto createOrEnrichDocument(DocumentClientDto documentToEnrich, //
			byte[] bytesDocument, //
			IHEClassificationClientDto formatCode, //
			IHEClassificationClientDto classCode, //
			IHEClassificationClientDto typeCode, //
			IHEClassificationClientDto healthcareFacilityCode, //
			IHEClassificationClientDto practiceSettingCode, //
			IHEClassificationClientDto confidentialityCode, //
			ArrayList<IHEClassificationClientDto> eventCodes, //
			String mimeType, //
			String languageCode, //
			SubmissionSetClientDto submissionSet, //
			ArrayList<AuthorMetadataClientDto> authors, //
			STLSoap log) {
		// A passed document is changed in place and returned; with null, a new one is built and
		// then filled.
		DocumentClientDto documentToReturn = documentToEnrich;
		if (documentToReturn == null) {
			documentToReturn = new DocumentClientDto();
		}
		if (languageCode != null) {
			if (((documentToReturn.getLanguageCode() == null))) {
				documentToReturn.setLanguageCode(languageCode);
			}
		}
		if (mimeType != null) {
			if (((documentToReturn.getMimeType() == null))) {
				documentToReturn.setMimeType(mimeType);
			}
		}
		// An empty authors argument leaves the author field as it is, even when that field is
		// null.
		if (((documentToReturn.getAuthor() == null) || (documentToReturn.getAuthor().isEmpty()))) {
			if ((authors != null) && (!authors.isEmpty())) {
				documentToReturn.setAuthor(authors);
			}
		}
		if (formatCode != null) {
			if (((documentToReturn.getFormatCode() == null))) {
				documentToReturn.setFormatCode(formatCode);
			}
		}
		if (classCode != null) {
			if (((documentToReturn.getClassCode() == null))) {
				documentToReturn.setClassCode(classCode);
			}
		}
		if (typeCode != null) {
			if (((documentToReturn.getTypeCode() == null))) {
				documentToReturn.setTypeCode(typeCode);
			}
		}
		if (healthcareFacilityCode != null) {
			if (((documentToReturn.getHealthcareFacilityCode() == null))) {
				documentToReturn.setHealthcareFacilityCode(healthcareFacilityCode);
			}
		}
		if (practiceSettingCode != null) {
			if (((documentToReturn.getPracticeSettingCode() == null))) {
				documentToReturn.setPracticeSettingCode(practiceSettingCode);
			}
		}
		if (confidentialityCode != null) {
			// The single confidentiality code is wrapped into a new one-element list.
			if (((documentToReturn.getConfidentialityCode() == null) || (documentToReturn.getConfidentialityCode().isEmpty()))) {
				documentToReturn.setConfidentialityCode(new ArrayList<IHEClassificationClientDto>(Arrays.asList(confidentialityCode)));
			}
		}
		if (eventCodes != null) {
			if (((documentToReturn.getEventCode() == null) || (documentToReturn.getEventCode().isEmpty()))) {
				documentToReturn.setEventCode(eventCodes);
			}
		}
		if (bytesDocument != null) {
			if ((documentToReturn.getBytes() == null)) {
				documentToReturn.setBytes(bytesDocument);
			}
		}
		if (submissionSet != null) {
			if ((documentToReturn.getSubmissionSet() == null)) {
				documentToReturn.setSubmissionSet(submissionSet);
			}
		}
		return documentToReturn;
	}

	public ArrayList<AuthorMetadataClientDto> createAuthor(STLSoap log) {
		return createAuthor(user, log);
	}

	/**
	 * The user must not be null. Role and organisation each become a one-element list; a null role
	 * gives a list holding one null.
	 */
	public static ArrayList<AuthorMetadataClientDto> createAuthor(EhrBaseUser user, STLSoap log) {
		return createAuthor(user.getUserXCN(), new ArrayList<String>(Arrays.asList(user.getLoginRole())),
				new ArrayList<String>(Arrays.asList(user.getLoginOrganisationXON())), log);
	}

	/**
	 * Always returns a list with exactly one author and logs that author at INFO level.
	 */
	public static ArrayList<AuthorMetadataClientDto> createAuthor(String userName, ArrayList<String> userRoles, ArrayList<String> userInstitutions,
			STLSoap log) {
		ArrayList<AuthorMetadataClientDto> authors = new ArrayList<>(1);
		AuthorMetadataClientDto author = new AuthorMetadataClientDto();
		author.setPerson(userName);
		author.setRole(userRoles);
		author.setInstitution(userInstitutions);
		authors.add(author);
		log.addContent(STLLevel.INFO, new STLContentClientDto(author, "Created Author"));
		return authors;
	}

	/**
	 * Falls back to English when the user or its locale is null, so callers can call getLanguage
	 * on the result without a null check.
	 */
	public static Locale getUserLocale(EhrBaseUser user) {
		Locale userLocale = null;
		if (user != null) {
			userLocale = user.getLocale();
		}
		if (userLocale == null) {
			userLocale = new Locale("en");
		}
		return userLocale;
	}

	/**
	 * Authors are set as passed; a null or empty name or description is left unset instead of
	 * being stored as empty text.
	 */
	public static SubmissionSetClientDto createSubmissionSet(IHEClassificationClientDto contentTypeCode, String description, String name,
			ArrayList<AuthorMetadataClientDto> authors, STLSoap log) {
		SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();
		submissionSet.setAuthor(authors);
		if (contentTypeCode != null) {
			submissionSet.setContentTypeCode(contentTypeCode);
		}
		if ((description != null) && (!description.isEmpty())) {
			submissionSet.setDescription(description);
		}
		if ((name != null) && (!name.isEmpty())) {
			submissionSet.setName(name);
		}
		return submissionSet;
	}

	public static SourceSubmissionClientDto createSourceSubmission(SubmissionSetClientDto submissionSet, ArrayList<DocumentClientDto> documents) {
		SourceSubmissionClientDto sourceSubmission = new SourceSubmissionClientDto();
		sourceSubmission.setDocuments(documents);
		sourceSubmission.setSubmissionSet(submissionSet);
		return sourceSubmission;
	}

	/**
	 * If createXacml yields null bytes, the document is still built, only without content, because
	 * createOrEnrichDocument skips null bytes. The single event code carries the policy's set id,
	 * description and code system.
	 */
	public static DocumentClientDto createXacmlDocument(EhrPatientClientDto patient, PatientConsentClientDto currentPatientConsent,
			XacmlSubmit xacmlSubmitCfg, ConsentPolicy consentPolicy, EhrBaseUser user, STLSoap log) throws EhrException {

		// Create Document XACML: byte[]
		byte[] byteXacml = createXacml(patient, currentPatientConsent, xacmlSubmitCfg.getCustomUseCaseCodeSystem(), log);

		// Document from Policy
		ArrayList<IHEClassificationClientDto> eventCodes = createIheClassificationList(
				createIheClassificationClientDto(consentPolicy.getPolicySetId(), consentPolicy.getDescription(), consentPolicy.getCodeSystem()));
		// The policy description becomes the submission set name, and the set's description stays
		// unset.
		DocumentClientDto documentXacml = createDocumentForXacmlSubmit(byteXacml, xacmlSubmitCfg, eventCodes, //
				consentPolicy.getDescription(), null, createAuthor(user, log), getUserLocale(user), log);
		return documentXacml;
	}

	/**
	 * Collects the health care provider keys as subject ids and the use case's document uids, has
	 * SPolicyCreator build a DOM policy set, then serializes it to bytes. Failures while creating
	 * or serializing are caught and printed, not thrown, so null is returned in those cases. The
	 * consent use case must be set, since its key is read as the use case id.
	 */
	public static byte[] createXacml(EhrPatientClientDto patient, PatientConsentClientDto currentPatientConsent, String codeSystem, STLSoap log) throws EhrException {
		String pluginPart = "UtilConsentManagement";
		log.startPart(pluginPart, "createXacml");
		byte[] bytesXacml = null;
		String useCaseId = currentPatientConsent.getConsentUseCase().getKey();
		ArrayList<String> subjectIdsForXacml = new ArrayList<>(0);
		ArrayList<String> documentUidsForXacml = new ArrayList<>(0);
		// The outer finally closes the createXacml part; the two inner parts below close
		// themselves.
		try {
			// SubjectIds
			List<HealthCareProvider> healthCareProviders = currentPatientConsent.getHealthCareProvider();
			// A null provider list passes an empty subject list to the policy creator.
			if (healthCareProviders != null) {
				log.info("Amount of SubjectIds for XACML: " + healthCareProviders.size());
				for (HealthCareProvider currentHealthCareProvider : healthCareProviders) {
					String currentHealthCareProviderId = currentHealthCareProvider.getKey();
					log.info("SubjectId: " + currentHealthCareProviderId);
					subjectIdsForXacml.add(currentHealthCareProviderId);
				}
			} else {
				log.info("No SubjectIds given");
			}

			// DocumentUniqueIds
			List<String> documentUids = currentPatientConsent.getConsentUseCase().getDocumentUids();
			if (documentUids != null) {
				log.info("Amount of DocumentUids for XACML: " + documentUids.size());
				for (String currentDocumentUid : documentUids) {
					log.info("DocumentUid: " + currentDocumentUid);
					documentUidsForXacml.add(currentDocumentUid);
				}
			} else {
				log.info("No DocumentUids given");
			}

			log.startPart(pluginPart, "Create XACML");
			Document createdXacml = null;
			try {
				SPolicyCreator policyCreator = new SPolicyCreator();
				createdXacml = policyCreator.createCustomUseCaseWithOwnEventCodeAndDocUniqueIdsPolicySet(subjectIdsForXacml, documentUidsForXacml,
						useCaseId, codeSystem);
				log.addContent(STLLevel.INFO, new STLXmlDocContent(createdXacml, "Created XACML"));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				log.stopActPart();
			}

			// Serialization is attempted only when a DOM was created; otherwise bytesXacml stays
			// null.
			if (createdXacml != null) {
				log.startPart(pluginPart, "Convert XACML to Bytes");
				try {
					bytesXacml = XmlDumpUtil.xmlToByteA(createdXacml);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					log.stopActPart();
				}
			} else {
				log.warn("No XACML was created -> doing nothing");
			}
			// Reached after either failure path, so a warning is logged whenever null is returned.
			if (bytesXacml == null) {
				log.warn("There are no XACML bytes available -> doing nothing");
			}
		} finally {
			log.stopActPart();
		}
		return bytesXacml;
	}

	/**
	 * All codes come from the XacmlSubmit config. The content type code goes into a submission set
	 * attached to the document itself, and the language is the locale's language, for example "en"
	 * from getUserLocale's fallback. locale must not be null.
	 */
	public static DocumentClientDto createDocumentForXacmlSubmit( //
			byte[] bytesDocument, XacmlSubmit xacmlSubmitCfg, ArrayList<IHEClassificationClientDto> eventCodes, //
			String name, String description, //
			ArrayList<AuthorMetadataClientDto> authors, Locale locale, STLSoap log) {
		IHEClassificationClientDto formatCode = createIheClassificationClientDto(xacmlSubmitCfg.getFormatCode());
		IHEClassificationClientDto classCode = createIheClassificationClientDto(xacmlSubmitCfg.getClassCode());
		IHEClassificationClientDto typeCode = createIheClassificationClientDto(xacmlSubmitCfg.getTypeCode());
		IHEClassificationClientDto healthcareFacilityCode = createIheClassificationClientDto(xacmlSubmitCfg.getHealthcareFacilityTypeCode());
		IHEClassificationClientDto practiceSettingCode = createIheClassificationClientDto(xacmlSubmitCfg.getPracticeSettingCode());
		IHEClassificationClientDto confidentialityCode = createIheClassificationClientDto(xacmlSubmitCfg.getConfidentialityCode());
		IHEClassificationClientDto contentTypeCode = createIheClassificationClientDto(xacmlSubmitCfg.getContentTypeCode());
		SubmissionSetClientDto submissionSet = createSubmissionSet(contentTypeCode, description, name, authors, log);
		// A null document is passed, so a new document is always built and every non-null value is
		// applied.
		return createOrEnrichDocument(null, bytesDocument, formatCode, classCode, typeCode, healthcareFacilityCode, practiceSettingCode,
				confidentialityCode, eventCodes, xacmlSubmitCfg.getMimeType(), locale.getLanguage(), submissionSet, authors, log);
	}

	/**
	 * Only the opt-in policy goes into the BPPC document. With a XACML config, the LeJa policy goes
	 * into a XACML document as well. All created documents go out in one request under one
	 * submission set, whose content type comes from the consent config. With no documents, nothing
	 * is submitted.
	 */
	public static void submitStaticUseCase(EhrSessionBase ehrSession, EhrPatientClientDto patient, ConsentUseCase useCaseToSubmit,
			ConsentSubmit consentSubmitConfig, XacmlSubmit xacmlSubmitConfig, EhrBaseUser user, EhrBasePluginConnectionContext connectionContext,
			STLSoap log) throws EhrException {
		// BPPC
		ConsentPolicy consentPolicyToUseBppc = useCaseToSubmit.getPolicyOptIn();
		ConsentPolicy consentPolicyToUseXacml = null;
		List<ConsentPolicy> consentPoliciesForBppc = new ArrayList<ConsentPolicy>();
		// The list always holds exactly one element, the opt-in policy, possibly null, so the BPPC
		// branch below is always taken.
		consentPoliciesForBppc.add(useCaseToSubmit.getPolicyOptIn());

		// XACML
		consentPolicyToUseXacml = useCaseToSubmit.getPolicyLeJa();

		DocumentClientDto documentBppc = null;
		DocumentClientDto documentXacml = null;
		log.info("Will create BPPC");
		// Create (BPPC)-Document for Submit
		if ((consentPoliciesForBppc != null) && !consentPoliciesForBppc.isEmpty()) {
			log.info("Policy for BPPC-Submit:");
			log.info(consentPolicyToUseBppc);
			documentBppc = createBppcDocument(ehrSession, patient, consentPoliciesForBppc, consentSubmitConfig, user, log);
			log.addContent(STLLevel.INFO, new STLContentClientDto(documentBppc, "Created BPPC-Document"));
		} else {
			log.warn("No policies available for BPPC-Submit --> doing nothing");
		}
		// Create (XACML)-Document for Submit, if a XACML config is given
		if ((consentPolicyToUseXacml != null) && (xacmlSubmitConfig != null)) {
			log.info("Will create XACML");
			// A fresh consent wrapper carries only the use case, so createXacml finds no providers
			// and builds the policy with an empty subject list.
			PatientConsentClientDto patientConsent = new PatientConsentClientDto();
			patientConsent.setConsentUseCase(useCaseToSubmit);
			documentXacml = createXacmlDocument(patient, patientConsent, xacmlSubmitConfig, consentPolicyToUseXacml, user, log);
			log.addContent(STLLevel.INFO, new STLContentClientDto(documentXacml, "Created XACML-Document"));
		}

		// Create Document-List
		ArrayList<DocumentClientDto> documentsToSubmit = new ArrayList<DocumentClientDto>(0);
		// Order in the list is BPPC first, then XACML, when both exist.
		if (documentBppc != null) {
			documentsToSubmit.add(documentBppc);
		}
		if (documentXacml != null) {
			documentsToSubmit.add(documentXacml);
		}

		// Submit Documents (maybe nothing given at all)
		if ((documentsToSubmit != null) && (!documentsToSubmit.isEmpty())) {
			// SubmissionSet
			SubmissionSetClientDto submissionSet = createSubmissionSet(createIheClassificationClientDto(consentSubmitConfig.getContentTypeCode()), null, null,
					createAuthor(user, log), log);
			// This outer set has only the consent config's content type and the user as author.
			// Name and description are left unset because null is passed for both.
			log.addContent(STLLevel.INFO, new STLContentClientDto(submissionSet, "Created SubmissionSet"));

			// SrcSubmission
			SourceSubmissionClientDto sourceSubmission = createSourceSubmission(submissionSet, documentsToSubmit);
			log.addContent(STLLevel.INFO, new STLContentClientDto(sourceSubmission, "Created SourceSubmissiont"));

			// SrcSubmitRq
			XdsSrcSubmitReq xdsSrcSubmitRq = new XdsSrcSubmitReq();
			xdsSrcSubmitRq.setPatient(patient);
			xdsSrcSubmitRq.setSrcSubmission(sourceSubmission);
			xdsSrcSubmitRq.setXdsSource(consentSubmitConfig.getXdsSource());
			log.addContent(STLLevel.INFO, new STLContentObjToString(xdsSrcSubmitRq, "XdsSrcSubmitReq"));

			// Get XdsSource-Plugin
			XdsSourceEBPAccess xdsSourceEbp = (XdsSourceEBPAccess) ehrSession.getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME, log);

			// Submit at once with one request
			xdsSourceEbp.submit(xdsSrcSubmitRq, connectionContext, log);
		} else {
			// Happens only when neither document was created.
			log.warn("No documents to submit -> doing nothing");
		}
	}

	/**
	 * submitStaticUseCase without connection context (a caller outside the web application, e.g. a
	 * susi handler).
	 */
	public static void submitStaticUseCase(EhrSessionBase ehrSession, EhrPatientClientDto patient, ConsentUseCase useCaseToSubmit,
			ConsentSubmit consentSubmitConfig, XacmlSubmit xacmlSubmitConfig, EhrBaseUser user, STLSoap log) throws EhrException {
		// A null connection context is passed on to the XdsSource plugin's submit call.
		submitStaticUseCase(ehrSession, patient, useCaseToSubmit, consentSubmitConfig, xacmlSubmitConfig, user, null, log);
	}

	/**
	 * Has the CDA plugin create a BPPC from the policies in the user's language, then binds that
	 * CDA to submission metadata and takes the first bound document. Metadata from the
	 * ConsentSubmit config fills only fields the binding left empty, so bound values win. A null
	 * or empty policy list is rejected with PLUGIN_EXECUTE.
	 */
	public static DocumentClientDto createBppcDocument(EhrSessionBase ehrSession, EhrPatientClientDto patient, List<ConsentPolicy> consentPolicies,
			ConsentSubmit consentSubmitConfig, EhrBaseUser user, STLSoap log) throws EhrException {
		String pluginPart = "UtilConsentManagement";
		log.startPart(pluginPart, "createBppcForSubmit");
		if ((consentPolicies != null) && (!consentPolicies.isEmpty())) {
			// Exceptions from the plugins propagate after the finally closes the log part.
			DocumentClientDto document = null;
			try {
				// Get CDA-Plugin
				CdaEBPAccess cdaEbp = (CdaEBPAccess) ehrSession.getPluginAccess(CdaEBPCreator.PLUGIN_NAME, log);

				// Create BPPC (Document), incl. Metadata
				Locale userLocale = getUserLocale(user);
				CdaBppcCreationRq rqCdaBppcCreation = new CdaBppcCreationRq();
				rqCdaBppcCreation.setPatient(patient);
				rqCdaBppcCreation.setLocale(userLocale.getLanguage());
				// Each policy is copied into a BPPCPolicy with set id, description, code system
				// and code system name, in list order.
				for (ConsentPolicy currentConsentPolicy : consentPolicies) {
					log.info("Add BPPCPolicy");
					log.info(currentConsentPolicy.toStringShort());
					BPPCPolicy bppcPolicy = new BPPCPolicy();
					bppcPolicy.setPolicySetId(currentConsentPolicy.getPolicySetId());
					bppcPolicy.setDescription(currentConsentPolicy.getDescription());
					bppcPolicy.setCodeSystem(currentConsentPolicy.getCodeSystem());
					bppcPolicy.setCodeSystemName(currentConsentPolicy.getCodeSystemName());
					rqCdaBppcCreation.getBPPCPolicyList().add(bppcPolicy);
				}
				CdaBppcCreationRsp rspCdaBppcCreation = cdaEbp.createBPPC(rqCdaBppcCreation, log);

				// Get SrcSubmissionMetadata/Document
				log.startPart(pluginPart, "getCdaMetadataBinding");
				CdaMetadataBindingRsp rspCdaMetadataBinding = null;
				try {
					CdaMetadataBindingRq rqCdaMetadataBinding = new CdaMetadataBindingRq();
					// Exactly one CDA is sent for binding, so the first document of the response
					// is the BPPC.
					rqCdaMetadataBinding.getDocumentList().add(rspCdaBppcCreation.getCda());
					rspCdaMetadataBinding = cdaEbp.getCdaMetadataBinding(rqCdaMetadataBinding, log);
				} finally {
					log.stopActPart();
				}

				// Document from SrcSubmissionMetadata-Binding
				document = rspCdaMetadataBinding.getSrcSubmission().getDocuments().get(0);

				IHEClassificationClientDto formatCode = createIheClassificationClientDto(consentSubmitConfig.getFormatCode());
				IHEClassificationClientDto classCode = createIheClassificationClientDto(consentSubmitConfig.getClassCode());
				IHEClassificationClientDto typeCode = createIheClassificationClientDto(consentSubmitConfig.getTypeCode());
				IHEClassificationClientDto healthcareFacilityCode = createIheClassificationClientDto(consentSubmitConfig.getHealthcareFacilityTypeCode());
				IHEClassificationClientDto practiceSettingCode = createIheClassificationClientDto(consentSubmitConfig.getPracticeSettingCode());
				IHEClassificationClientDto confidentialityCode = createIheClassificationClientDto(consentSubmitConfig.getConfidentialityCode());
				IHEClassificationClientDto contentTypeCode = createIheClassificationClientDto(consentSubmitConfig.getContentTypeCode());
				// The return value is ignored because the bound document is enriched in place. No
				// bytes, event codes or submission set are passed.
				createOrEnrichDocument(document, null, formatCode, classCode, typeCode, healthcareFacilityCode, practiceSettingCode, confidentialityCode,
						null, consentSubmitConfig.getMimeType(), userLocale.getLanguage(), null, createAuthor(user, log), log);
			} finally {
				log.stopActPart();
			}
			return document;
		} else {
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "No ConsentPolicies given!");
		}
	}
}
