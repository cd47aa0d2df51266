package com.lanbelor.ehr.base.plugin.consentmanagement.handler;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.util.CodeSystemConfigGwtConverter;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPCfg;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.OddQuery;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.XacmlSubmit;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.ConsentParser;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.HPDLoader;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentPolicy;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetCurrentHealthCareProviderRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetCurrentHealthCareProviderRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Handler-Class with access to the consent-management-functionality
 */
public class ConsentManagementHandler extends EhrBasePluginHandler<ConsentManagementEBPCfg> {

	/**
	 * Map the given ConsentParserResult into the given mapParsedUseCases and mapHealthCareProviders
	 * 
	 * @param consentParserResult
	 *            The ConsentParserResult which is mapped
	 * @param mapParsedUseCases
	 *            The map in which the UseCases should be mapped.
	 * @param mapHealthCareProviders
	 *            The set in which the HealthCareProviders should be collected.
	 * @param t
	 */
	protected void mapConsentParserResult(ConsentParser.ConsentParserResult consentParserResult,
	    HashMap<String, ConsentParser.ConsentParserUseCase> mapParsedUseCases, HashSet<String> mapHealthCareProviders, STLSoap t) {

		// Get all found UseCases an move them to the given map
		List<ConsentParser.ConsentParserUseCase> foundUseCases = consentParserResult.getUseCases();
		t.info("Found UseCases: " + foundUseCases.size());
		for (ConsentParser.ConsentParserUseCase currentUseCase : foundUseCases) {

			// Add UseCase to map
			t.info("UseCase: " + currentUseCase.getId());
			// Use cases are keyed by id, so a later use case with the same id replaces the earlier
			// one in the map.
			mapParsedUseCases.put(currentUseCase.getId(), currentUseCase);

			// Get all Organisations in the UseCase and handle them
			ArrayList<String> organisationsFromUseCase = currentUseCase.getOrganisations();
			t.info("Organistaions: " + organisationsFromUseCase.size());
			for (String currentOrganisationId : organisationsFromUseCase) {
				t.info("  Organistaion: " + currentOrganisationId);
				// Collected into a set, so an organisation named in several use cases appears
				// once.
				mapHealthCareProviders.add(currentOrganisationId);
			}

			// Get all DocumentsUids in the UseCase and handle them
			ArrayList<String> documentUidsFromUseCase = currentUseCase.getDocumentUids();
			t.info("DocumentUids: " + documentUidsFromUseCase.size());
			// Document UIDs are only written to the log; nothing is collected from them.
			for (String currentDocumentUid : documentUidsFromUseCase) {
				t.info("  DocumentUid: " + currentDocumentUid);
			}

			// Get all EventCodes in the UseCase and handle them
			ArrayList<String> eventCodesFromUseCase = currentUseCase.getEventCodes();
			t.info("EventCodes: " + eventCodesFromUseCase.size());
			// Event codes are only written to the log; nothing is collected from them.
			for (String currentEventCode : eventCodesFromUseCase) {
				t.info("  EventCode: " + currentEventCode);
			}
		}
	}

	/**
	 * Submit XACML-document to the XDS-Registry
	 * 
	 * @param patient
	 *            Patient for which the XACML documents should be send
	 * @param bytesXacml
	 *            XACML-Document as byte array
	 * @param consentPolicyToUse
	 *            ConsentPolicy which should be used for submitting the XACML
	 * 
	 * @throws EhrException
	 */
	protected void submitXacmlForPatientConsent(EhrPatientClientDto patient, byte[] bytesXacml, ConsentPolicy consentPolicyToUse, XacmlSubmit xacmlSubmitConfig, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		t.startPart(this.getClass(), "submitXacmlForPatientConsent");
		
		try {
			// Missing bytes, policy or config end the method with only a warning and no exception.
			// The caller gets no signal that nothing was submitted.
			if (bytesXacml == null) {
				t.warn("There are no XACML bytes available -> doing nothing");
				return;
			}

			if (consentPolicyToUse == null) {
				t.warn("There are no Policy available -> doing nothing");
				return;
			}

			if (xacmlSubmitConfig == null) {
				t.warn("There are no XcamlSubmitConfig available -> doing nothing");
				return;
			}

			// This opens a second, nested part. The inner finally closes it and the outer finally
			// closes the method part, so each startPart has exactly one stopActPart. The early
			// returns above happen before this point and close only the outer part.
			t.startPart(this.getClass(), "Submit XACML");

			try {
				// Create DocumentClientDto which is stored into the XDS.b Repository
				DocumentClientDto xacmlToSubmit = new DocumentClientDto();
				xacmlToSubmit.setBytes(bytesXacml);

				// MimeType
				String mimeTypeFromConfig = xacmlSubmitConfig.getMimeType();
				if (mimeTypeFromConfig != null) {
					t.info("MimeType from config:");
					t.info(mimeTypeFromConfig);
					xacmlToSubmit.setMimeType(mimeTypeFromConfig);
				}

				// MetaData: classCode, formatCode, typeCode, healthcareFacilityTypeCode, practiceSettingCode
				// classCode
				if (xacmlSubmitConfig.getClassCode() != null) {
					Code codeFromConfig = xacmlSubmitConfig.getClassCode();

					t.info("ClassCode from config:");
					t.info(codeFromConfig);

					// Create IHEClassificationClientDto
					IHEClassificationClientDto classCode = new IHEClassificationClientDto();
					classCode.setNodeRepresentation(codeFromConfig.getCode());
					classCode.setValue(codeFromConfig.getDisplay());
					// A coding scheme of null still gives a one-element array {null}, not an empty
					// array. The same wrapping is used for every code below.
					classCode.setSchema(new String[] { codeFromConfig.getCodingScheme() });

					// Set code for Document
					xacmlToSubmit.setClassCode(classCode);
				}

				// formatCode
				if (xacmlSubmitConfig.getFormatCode() != null) {
					Code codeFromConfig = xacmlSubmitConfig.getFormatCode();

					t.info("FormatCode from config:");
					t.info(codeFromConfig);

					// Create IHEClassificationClientDto
					IHEClassificationClientDto formatCode = new IHEClassificationClientDto();
					formatCode.setNodeRepresentation(codeFromConfig.getCode());
					formatCode.setValue(codeFromConfig.getDisplay());
					formatCode.setSchema(new String[] { codeFromConfig.getCodingScheme() });

					// Set code for Document
					xacmlToSubmit.setFormatCode(formatCode);
				}

				// typeCode
				if (xacmlSubmitConfig.getTypeCode() != null) {
					Code codeFromConfig = xacmlSubmitConfig.getTypeCode();

					t.info("TypeCode from config:");
					t.info(codeFromConfig);

					// Create IHEClassificationClientDto
					IHEClassificationClientDto typeCode = new IHEClassificationClientDto();
					typeCode.setNodeRepresentation(codeFromConfig.getCode());
					typeCode.setValue(codeFromConfig.getDisplay());
					typeCode.setSchema(new String[] { codeFromConfig.getCodingScheme() });

					// Set code for Document
					xacmlToSubmit.setTypeCode(typeCode);
				}

				// healthcareFacilityTypeCode
				if (xacmlSubmitConfig.getHealthcareFacilityTypeCode() != null) {
					Code codeFromConfig = xacmlSubmitConfig.getHealthcareFacilityTypeCode();

					t.info("HealthcareFacilityCode from config:");
					t.info(codeFromConfig);

					// Create IHEClassificationClientDto
					IHEClassificationClientDto healthcareFacilityCode = new IHEClassificationClientDto();
					healthcareFacilityCode.setNodeRepresentation(codeFromConfig.getCode());
					healthcareFacilityCode.setValue(codeFromConfig.getDisplay());
					healthcareFacilityCode.setSchema(new String[] { codeFromConfig.getCodingScheme() });

					// Set code for Document
					xacmlToSubmit.setHealthcareFacilityCode(healthcareFacilityCode);
				}

				// practiceSettingCode
				if (xacmlSubmitConfig.getPracticeSettingCode() != null) {
					Code codeFromConfig = xacmlSubmitConfig.getPracticeSettingCode();

					t.info("PracticeSettingCode from config:");
					t.info(codeFromConfig);

					// Create IHEClassificationClientDto
					IHEClassificationClientDto practiceSettingCode = new IHEClassificationClientDto();
					practiceSettingCode.setNodeRepresentation(codeFromConfig.getCode());
					practiceSettingCode.setValue(codeFromConfig.getDisplay());
					practiceSettingCode.setSchema(new String[] { codeFromConfig.getCodingScheme() });

					// Set code for Document
					xacmlToSubmit.setPracticeSettingCode(practiceSettingCode);
				}

				// MetaData: eventCodeList - Create the EventCode from the PolicySetId of the ConsentPolicy
				ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<IHEClassificationClientDto>();
				// Exactly one event code is always sent, built from the policy's set id,
				// description and code system. Unlike the configured codes, it does not depend on
				// the config.
				IHEClassificationClientDto classification = new IHEClassificationClientDto();
				classification.setNodeRepresentation(consentPolicyToUse.getPolicySetId());
				classification.setValue(consentPolicyToUse.getDescription());
				classification.setSchema(new String[] { consentPolicyToUse.getCodeSystem() });
				eventCodes.add(classification);
				xacmlToSubmit.setEventCode(eventCodes);

				// MetaData: ContentTypeCode for SubmissionSet
				IHEClassificationClientDto contentTypeCode = null;
				if (xacmlSubmitConfig.getContentTypeCode() != null) {
					Code codeFromConfig = xacmlSubmitConfig.getContentTypeCode();

					t.info("ContentTypeCode from config:");
					t.info(codeFromConfig);

					// Create IHEClassificationClientDto
					contentTypeCode = new IHEClassificationClientDto();
					contentTypeCode.setNodeRepresentation(codeFromConfig.getCode());
					contentTypeCode.setValue(codeFromConfig.getDisplay());
					contentTypeCode.setSchema(new String[] { codeFromConfig.getCodingScheme() });
				}

				getSession().getUsr();
				ArrayList<AuthorMetadataClientDto> authors = createAuthor(t);

				// Create the SubmissionSet (add the ContentTypeCode and the Author)
				SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();
				submissionSet.setContentTypeCode(contentTypeCode);
				submissionSet.setAuthor(authors);

				// Create the SourceSubmission
				SourceSubmissionClientDto sourceSubmission = new SourceSubmissionClientDto();
				sourceSubmission.setSubmissionSet(submissionSet);
				// Wrapping Arrays.asList in an ArrayList gives a resizable list. The submission
				// always holds exactly one document, the XACML.
				sourceSubmission.setDocuments(new ArrayList<DocumentClientDto>(Arrays.asList(xacmlToSubmit)));

				// Create XdsSrcSubmitRq, using all data above
				XdsSrcSubmitReq xdsSrcSubmitRq = new XdsSrcSubmitReq();
				xdsSrcSubmitRq.setPatient(patient);
				xdsSrcSubmitRq.setSrcSubmission(sourceSubmission);
				xdsSrcSubmitRq.setXdsSource(xacmlSubmitConfig.getXdsSource());

				// Get XdsSourceEBPAccess to submit the XDS-Document
				t.addContent(STLLevel.INFO, new STLContentObjToString(xdsSrcSubmitRq, "XdsSrcSubmitReq"));
				// The plugin is looked up by name and cast. A plugin registered under that name
				// that is not an XdsSourceEBPAccess fails with a ClassCastException before
				// anything is submitted.
				XdsSourceEBPAccess xdsSourceEbp = (XdsSourceEBPAccess) getSession().getPluginAccess(
				    XdsSourceEBPCreator.PLUGIN_NAME, t);
				xdsSourceEbp.submit(xdsSrcSubmitRq, connectionContext, t);

			} finally {
				// Closes the "Submit XACML" part even when building or submitting throws.
				t.stopActPart();
			}
		} finally {
			// Closes the method part on every path, including the three early returns.
			t.stopActPart();
		}
	}

	/**
	 * Execute and response of getCurrentHealthCareProvider
	 */
	private SHandlerExecRspRq<GetCurrentHealthCareProviderRsp, GetCurrentHealthCareProviderRq> _getCurrentHealthCareProviderExec = new SHandlerExecRspRq<GetCurrentHealthCareProviderRsp, GetCurrentHealthCareProviderRq>(
	    this, "getCurrentHealthCareProvider") {

		@Override
		protected GetCurrentHealthCareProviderRsp exec(GetCurrentHealthCareProviderRq rq, STLSoap t) throws Exception {
			// _getCurrentHealthCareProvider passes the context to neither branch, so null here
			// behaves the same as a real context.
			return ConsentManagementHandler.this._getCurrentHealthCareProvider(rq, null, t);
		}

		@Override
		protected GetCurrentHealthCareProviderRsp exec(GetCurrentHealthCareProviderRq rq,
		    EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return ConsentManagementHandler.this._getCurrentHealthCareProvider(rq, connectionContext, t);
		}
	};

	/**
	 * Get method to execution-object:
	 * 
	 * Execute and response of getCurrentHealthCareProvider
	 */
	public SHandlerExecRspRq<GetCurrentHealthCareProviderRsp, GetCurrentHealthCareProviderRq> getGetCurrentHealthCareProviderExec() {
		return _getCurrentHealthCareProviderExec;
	}

	/**
	 * Handle getCurrentHealthCareProvider, either as mock or as real request depending on the configuration
	 */
	private GetCurrentHealthCareProviderRsp _getCurrentHealthCareProvider(GetCurrentHealthCareProviderRq rq,
	    EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {

		// The config alone decides between the mock and the real lookup; the request does not
		// influence it.
		if (getCfg().isUseMock()) {
			return _getCurrentHealthCareProviderMock(rq, t);
		} else {
			return _getCurrentHealthCareProviderReal(rq, t);
		}

	}

	/**
	 * Method to handle a real request for getCurrentHealthCareProvider
	 * 
	 * @param rq
	 * @param t
	 * @return
	 */
	private GetCurrentHealthCareProviderRsp _getCurrentHealthCareProviderReal(GetCurrentHealthCareProviderRq rq,
	    STLSoap t) throws Exception {
		// Get the organisation of the logged in user.
		String organisationId = this.getUserOrganisation();
		t.addContent(STLLevel.INFO, new STLContentObjToString(getSession().getUsr(), "User from session"));
		t.info("Organisation of logged in user: " + organisationId);

		// An empty organisation is rejected like a missing one, before any HPD lookup is made.
		if (organisationId == null || organisationId.isEmpty()) {
			throw new Exception("Currently logged in user has no organisation!");
		}

		// The HPDLoader is used here.
		HPDLoader hpdLoader = createHpdLoader();

		// Get the HealthCareProviders of the organisation.
		List<HealthCareProvider> healthCareProvidersToReturn;
		healthCareProvidersToReturn = hpdLoader.getHealthCareProviderForId(organisationId, t);

		// Recreate the HealthCareProviders for the transfer to the client
		List<HealthCareProvider> healthCareProvidersToReturnRecreated;
		healthCareProvidersToReturnRecreated = hpdLoader.recreateHealthCareProvidersForClientTransfer(
		    healthCareProvidersToReturn, t);

		// Only the first HealthCareProvider is returned.
		GetCurrentHealthCareProviderRsp rsp;

		// A null or empty result gives an empty response instead of an error. With several
		// providers, only the first one, in the loader's order, is returned.
		if (healthCareProvidersToReturnRecreated == null || healthCareProvidersToReturnRecreated.isEmpty()) {
			// if no organisation can be found -> return empty object
			rsp = new GetCurrentHealthCareProviderRsp();
		} else {
			// if there is some entry -> return the entry
			rsp = new GetCurrentHealthCareProviderRsp(healthCareProvidersToReturnRecreated.get(0));
		}

		return rsp;
	}

	/**
	 * Method to handle a mock request for getCurrentHealthCareProvider
	 * 
	 * @see #_getCurrentHealthCareProvider(GetCurrentHealthCareProviderRq, EhrBasePluginConnectionContext, STLSoap)
	 */
	private GetCurrentHealthCareProviderRsp _getCurrentHealthCareProviderMock(GetCurrentHealthCareProviderRq rq, STLSoap t) throws Exception {
		t.startPart(this.getClass(), "_getCurrentHealthCareProviderMock");
		
		// Starts as an empty response, which is returned whenever the code item or the entry "1"
		// is missing. Exceptions from the code system still propagate after the part is closed.
		GetCurrentHealthCareProviderRsp response = new GetCurrentHealthCareProviderRsp();
		try {
			// Get the codes
			CSAccess<SpiritCodeSystem> csAccess = new CSAccess<SpiritCodeSystem>("ConsentManagement", null);
			SpiritCodeSystem codeSystem = csAccess.cs();
			CodeItem codeItemHealthCareProviders = getAvailableHealthCareProviders(codeSystem);

			// Return the entry with the key "1" from the codeSystem
			if (codeItemHealthCareProviders != null) {
				// The entry must be a HealthCareProvider, otherwise the cast throws.
				HealthCareProvider healthCareProvider = (HealthCareProvider) codeItemHealthCareProviders.getCI("1");
				if (healthCareProvider != null) {
					HealthCareProvider recreatedHealthCareProvider = (HealthCareProvider) CodeSystemConfigGwtConverter
					    .recreateCodeObject(healthCareProvider);
					// afterInitCob runs on the recreated object before its logo is set, so the
					// logo is applied to the initialised copy.
					CodeSystemConfigGwtConverter.afterInitCob(recreatedHealthCareProvider);

					// load logo into classe
					recreatedHealthCareProvider.setLogo(getLogo("HealthCareProviderLogos",
					    recreatedHealthCareProvider.getPathLogo(), t));

					// Print the entry to the console
					System.out.println("     HealthCareProviderEntry-Key: " + recreatedHealthCareProvider.getKey());
					System.out.println("     HealthCareProviderEntry-Name: " + recreatedHealthCareProvider.getName());
					System.out.println("     HealthCareProviderEntry-Address: "
					    + recreatedHealthCareProvider.getAddress());
					System.out.println("     HealthCareProviderEntry-Phone: " + recreatedHealthCareProvider.getPhone());

					response = new GetCurrentHealthCareProviderRsp(recreatedHealthCareProvider);
				}
			}

		} finally {
			t.stopActPart();
		}

		return response;
	}

	/**
	 * Check that the given document is am ODD document
	 * 
	 * @param documentToCheck
	 * @param oddQueryCfg
	 * @param t
	 * @return True if the given document seems to be am odd document
	 */
	protected boolean isPapOddDocument(DocumentClientDto documentToCheck, OddQuery oddQueryCfg, STLSoap t) {
		t.info("isPapOddDocument?");

		boolean isPapOddDocument = false;

		// A null document yields false without touching the config. For a non-null document,
		// oddQueryCfg must be non-null, since its codes are read unconditionally.
		if (documentToCheck != null) {
			boolean formatCodeFound = false;
			boolean classCodeFound = false;

			// Check formatCode
			IHEClassificationClientDto formatCode = createIheClassificationFromCode(oddQueryCfg.getFormatCode());
			// The configured code goes in as "code" and the document's code as "compareTo". A
			// configured code without a node representation or coding scheme can never match any
			// document.
			formatCodeFound = isCodeEquals("FormatCode", documentToCheck.getFormatCode(), formatCode, t);

			// Check classCode (if formatCode is found)
			if (formatCodeFound) {
				IHEClassificationClientDto classCode = createIheClassificationFromCode(oddQueryCfg.getClassCode());
				classCodeFound = isCodeEquals("ClassCode", documentToCheck.getClassCode(), classCode, t);
			}

			// The given document is am ODD document if formatCode and classCode are equals
			isPapOddDocument = formatCodeFound && classCodeFound;
		}

		t.info("isPapOddDocument: " + isPapOddDocument);
		return isPapOddDocument;
	}

	/**
	 * Compare two IheClassifications
	 * 
	 * This compares the given "code" to the given "compareTo" code, only the "null" is allowed one entry is "null" and
	 * the other not - then both are different.
	 * 
	 * If no "code" or no "compareTo" object is set then nothing can be compared -> result is false
	 * 
	 * @param code
	 *            The code which should be compared - only "null" is allowed in one of the child entries or both the
	 *            same, but other values must be the same for all!
	 * @param compareTo
	 *            The code which should be compared to the first one - only "null" is allowed in one of the child
	 *            entries or both the same, but other values must be the same for all!
	 * @param t
	 */
	protected boolean compareIheClassificationCode(IHEClassificationClientDto code,
	    IHEClassificationClientDto compareTo, STLSoap t) {
		// Defaults compare node representation and schema but not the display value. Two codes
		// that differ only in their display text are equal here.
		return compareIheClassificationCode(code, compareTo, true, false, true, t);
	}

	/**
	 * Compare two IheClassifications
	 * 
	 * With the compareNodeRepresentation, compareDisplay and compareSchema flags the compare of each of the value can
	 * be switched on-off.
	 * 
	 * This compares the given "code" to the given "compareTo" code, only the "null" is allowed one entry is "null" and
	 * the other not - then both are different.
	 * 
	 * If no "code" or no "compareTo" object is set then nothing can be compared -> result is false
	 * 
	 * @param code
	 *            The code which should be compared - only "null" is allowed in one of the child entries or both the
	 *            same, but other values must be the same for all!
	 * @param compareTo
	 *            The code which should be compared to the first one - only "null" is allowed in one of the child
	 *            entries or both the same, but other values must be the same for all!
	 * @param t
	 * @param compareNodeRepresentation
	 *            If set to false the NodeRepresentation of the code will not be compared!
	 * @param compareDisplay
	 *            If set to false the Display of the code will not be compared!
	 * @param compareSchema
	 *            If set to false the Schema of the code will not be compared!
	 * 
	 * @return
	 */
	protected boolean compareIheClassificationCode(IHEClassificationClientDto code,
	    IHEClassificationClientDto compareTo, boolean compareNodeRepresentation, boolean compareDisplay,
	    boolean compareSchema, STLSoap t) {
		t.info("CompareIheClassificationCode");
		boolean isEquals = false;

		if (code != null && compareTo != null) {
			t.info("Start to compare");

			// Values which are not compared count as equal, the others are "false" until compared
			boolean isNodeRepresentationEquals = !compareNodeRepresentation;
			boolean isDisplayEquals = !compareDisplay;
			boolean isCodingSchemaEquals = !compareSchema;

			// NodeRepresentation
			String nodeRepresentation = code.getNodeRepresentation();
			t.info("NodeRepresentation");
			t.info("Compare: " + compareNodeRepresentation);
			// When a flag is on, the field starts as false and only the equals call can make it
			// true. A null in the first argument therefore fails the whole comparison, just as a
			// null in the second one does. Example: null vs null node representations give false,
			// not true.
			if (compareNodeRepresentation && nodeRepresentation != null) {
				String nodeRepresentationCompareTo = compareTo.getNodeRepresentation();
				t.info(nodeRepresentation + " || " + nodeRepresentationCompareTo);
				isNodeRepresentationEquals = nodeRepresentation.equals(nodeRepresentationCompareTo);
			}

			// Display
			String display = code.getValue();
			t.info("Value");
			t.info("Compare: " + compareDisplay);
			if (compareDisplay && display != null) {
				String displayCompareTo = compareTo.getValue();
				t.debug(display + " || " + displayCompareTo);
				isDisplayEquals = display.equals(displayCompareTo);
			}

			// Schema
			String[] codingSchema = code.getSchema();
			t.info("Schema");
			t.info("Compare: " + compareSchema);
			// A null or zero-length schema array in the first argument leaves the schema result
			// false while the flag is on. Arrays.equals is order- and length-sensitive, so
			// {"a","b"} vs {"b","a"} is false. Two one-element arrays {null} compare equal.
			if (compareSchema && codingSchema != null && codingSchema.length > 0) {
				String[] codingSchemaCompareTo = compareTo.getSchema();
				t.debug(codingSchema + " || " + codingSchemaCompareTo);
				isCodingSchemaEquals = Arrays.equals(codingSchema, codingSchemaCompareTo);
			}

			// Result
			t.info("isNodeRepresentationEquals: " + isNodeRepresentationEquals);
			t.info("isDisplayEquals: " + isDisplayEquals);
			t.info("isCodingSchemaEquals: " + isCodingSchemaEquals);
			isEquals = isNodeRepresentationEquals && isDisplayEquals && isCodingSchemaEquals;
		} else {
			t.info("Nothing to compare");
		}

		t.info("isEquals: " + isEquals);
		return isEquals;
	}

	/**
	 * Create IHEClassificationClientDto from the given NodeRepresentation, Display and CodingSchema
	 * 
	 * @param nodeRepresentation
	 * @param display
	 * @param schema
	 * @return
	 */
	private IHEClassificationClientDto createIheClassificationClientDto(String nodeRepresentation, String display, String schema) {
		// The scheme is always wrapped into a one-element array, even when it is null, giving
		// {null}. Its length is 1, so the schema check in compareIheClassificationCode still runs
		// on it.
		IHEClassificationClientDto classification = new IHEClassificationClientDto();
		classification.setNodeRepresentation(nodeRepresentation);
		classification.setValue(display);
		classification.setSchema(new String[] { schema });

		return classification;
	}

	/**
	 * Create IHEClassificationClientDto from the given Code (empty if the code is null)
	 * 
	 * @param code
	 * @return
	 */
	private IHEClassificationClientDto createIheClassificationClientDto(Code code) {
		// A null code gives a classification with every field null. The default comparison never
		// treats such a classification as equal to anything, because node representation is
		// compared.
		IHEClassificationClientDto classification = new IHEClassificationClientDto();

		if (code != null) {
			classification.setNodeRepresentation(code.getCode());
			classification.setValue(code.getDisplay());
			classification.setSchema(new String[] { code.getCodingScheme() });
		}

		return classification;
	}

	/**
	 * Return whether the code and the compare to code are equals.
	 * 
	 * The code want to compare must be found before, also the codeMustEqualsThis must be set. Otherwise we cant compare
	 * and False is returned.
	 * 
	 * @param codeName
	 *            Name of the code, used for logging.
	 * @param codeFromDocument
	 *            Code which should be compared and should result to codeMustEqualsThis
	 * @param codeMustEqualsThis
	 *            Code to which the codeFromDocument has to be equals
	 * @param t
	 * @return
	 */
	protected boolean isCodeEquals(String codeName, IHEClassificationClientDto codeFromDocument,
	    IHEClassificationClientDto codeMustEqualsThis, STLSoap t) {
		boolean isCodeEquals = false;

		// A document without this code is never equal, even if the configured code is empty. No
		// comparison is attempted in that case.
		if (codeFromDocument != null) {
			// Found a code of the given name
			t.info(codeName + ": " + codeFromDocument);

			// Compare to IHEClassificationClientDto
			if (compareIheClassificationCode(codeMustEqualsThis, codeFromDocument, t)) {
				isCodeEquals = true;
			}
		} else {
			// No code for the given name found
			t.info("Document has no " + codeName);
		}

		t.info("Is " + codeName + " equals: " + isCodeEquals);
		return isCodeEquals;
	}

	/**
	 * Create the result of the given template string value
	 * 
	 * If there is some value available it is returned, otherwise an empty string.
	 * 
	 * @param value
	 * @return
	 */
	protected String createTemplateStringValue(String value) {
		// A null value becomes "", so the result is never null.
		String valueToReturn = "";
		if (value != null) {
			valueToReturn = value;
		}

		return valueToReturn;
	}

	/**
	 * Adds one ConsentUseCase for each parsed use case flagged as custom; other use cases are
	 * ignored. Iteration follows HashMap order, not parse order, so the appended order is
	 * unspecified.
	 */
	protected void handleCustomUseCasesFromOdd(HashMap<String, ConsentParser.ConsentParserUseCase> mapParsedUseCases, List<ConsentUseCase> foundUseCases, STLSoap t) {
		t.startPart(this.getClass(), "Handle custom UseCases");
		
		try {
			// Add parsed UseCases to UseCases to return
			for (Map.Entry<String, ConsentParser.ConsentParserUseCase> currentEntry : mapParsedUseCases.entrySet()) {
				ConsentParser.ConsentParserUseCase currentConsentParserUseCase = currentEntry.getValue();

				if (currentConsentParserUseCase.isCustom()) {
					t.info("Found parsed custom UseCase: " + currentConsentParserUseCase.getId());

					// Only the first coding scheme is used. A custom use case with no coding
					// schemes throws ArrayIndexOutOfBoundsException here and aborts the remaining
					// entries.
					ConsentUseCase customConsentUseCase = createCustomConsentUseCase(currentConsentParserUseCase.getId(),
							currentConsentParserUseCase.getName(), currentConsentParserUseCase.getCodingSchemes()[0]);
					foundUseCases.add(customConsentUseCase);
				}
			}

		} finally {
			t.stopActPart();
		}
	}
}
