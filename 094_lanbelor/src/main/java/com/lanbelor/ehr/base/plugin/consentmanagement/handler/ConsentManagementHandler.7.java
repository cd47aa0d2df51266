package com.lanbelor.ehr.base.plugin.consentmanagement.handler;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPCfg;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.OddQuery;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.ConsentParser;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.HPDLoader;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQGetAllRq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsGetAll;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Consent handling steps for a patient: query documents, sort them into XACMLs and BPPCs, retrieve
 * and parse them, then look up use cases and healthcare providers. Each step opens a log part on t
 * and closes it in a finally block, so parts stay balanced when a step throws.
 */
public class ConsentManagementHandler extends EhrBasePluginHandler<ConsentManagementEBPCfg> {

	/**
	 * XdsConsumerEBP.queryPatientContent
	 */
	protected List<DocumentClientDto> queryDocumentsFromPap(
		EhrPatientClientDto patient,
		String xdsConsumerName,
		EhrBasePluginConnectionContext connectionContext,
		STLSoap t
	) throws EhrException {
		t.startPart(getClass(), "QueryDocuments for XACML and BPPCs");
		XdsConsumerEBPAccess xdsConsumerEbp = (XdsConsumerEBPAccess) getSession().getPluginAccess("XdsConsumerEBP", t);

		ArrayList<DocumentClientDto> foundDocuments = new ArrayList<>(0);
		try {
			EhrXdsQGetAllRq rqQueryXacmlAndBppcs = new EhrXdsQGetAllRq();
			rqQueryXacmlAndBppcs.setRequestData(patient.getPid());

			XdsQArgsDocument documentQueryArguments = new XdsQArgsDocument();
			rqQueryXacmlAndBppcs.setQueryArguments(documentQueryArguments);
			// Only documents with status "Approved" are requested, which leaves deprecated
			// consents out.
			documentQueryArguments.setDocumentStatus(new String[]{"Approved"});

			rqQueryXacmlAndBppcs.setXdsConsumer(xdsConsumerName);
			t.addContent(STLLevel.INFO, new STLContentObjToString(rqQueryXacmlAndBppcs,
				"EhrXdsQGetAllRq for XACML and BPPCs"));

			EhrXdsQRsp rspQueryXacmlAndBppcs = xdsConsumerEbp.queryPatientContent(rqQueryXacmlAndBppcs,
				connectionContext, t);
			t.addContent(STLLevel.INFO, new STLContentObjToString(rspQueryXacmlAndBppcs, "EhrXdsQRsp for XACML and " +
				"BPPCs"));

			// Every link in the response chain may be null. An empty document list counts as no
			// result, so the method returns an empty list rather than null.
			if ((rspQueryXacmlAndBppcs != null) && (rspQueryXacmlAndBppcs.getResponseData() != null)
					&& (rspQueryXacmlAndBppcs.getResponseData().getDocuments() != null)
					&& (rspQueryXacmlAndBppcs.getResponseData().getDocuments().size() != 0)) {
				foundDocuments = rspQueryXacmlAndBppcs.getResponseData().getDocuments();
				t.info("DocumentQuery returned '" + foundDocuments.size() + "' documents");
			} else {
				t.warn("DocumentQuery returned no result");
			}

			return foundDocuments;
		}
		finally {
			t.stopActPart();
		}
	}

	/**
	 * Appends to the caller's lists without clearing them, so calling it again with the same lists
	 * accumulates results. Documents without a format code are skipped without a log entry.
	 */
	protected void getXacmlsAndBppcsFromDocumentList(
		List<DocumentClientDto> documentList,
		List<DocumentClientDto> foundXacmls,
		List<DocumentClientDto> foundBppcs,
		STLSoap t
	) {
		t.startPart(getClass(), "Check if XACMLs are available");
		try {
			for (DocumentClientDto currentDocument : documentList) {
				t.debug("Current document UUID: " + currentDocument.getUUID());
				t.debug("Current document UniqueId: " + currentDocument.getUniqueId());
				t.debug("Current document Name: " + currentDocument.getName());

				IHEClassificationClientDto formatCode = currentDocument.getFormatCode();
				if (formatCode != null) {
					t.debug("Current FormatCode-Node: " + formatCode.getNodeRepresentation());
					t.debug("Current FormatCode-Value: " + formatCode.getValue());
					t.debug("Current FormatCode-Schemas: " + formatCode.getSchema());

					// Format codes are matched case-insensitively on the node representation only;
					// the coding scheme is not checked. Both XACML format codes go into the same
					// list.
					if ("urn:ts:acs:xacml"
							.equalsIgnoreCase(formatCode.getNodeRepresentation())) {
						t.debug("Is a XACML 'urn:ts:acs:xacml'");
						foundXacmls.add(currentDocument);
					} else if ("urn:ihe:iti:appc:2016:consent"
							.equalsIgnoreCase(formatCode.getNodeRepresentation())) {
						t.debug("Is a XACML 'urn:ihe:iti:appc:2016:consent'");
						foundXacmls.add(currentDocument);
					} else if ("urn:ihe:iti:bppc:2007"
							.equalsIgnoreCase(formatCode.getNodeRepresentation())) {
						t.debug("Is a BPPC");
						foundBppcs.add(currentDocument);
					} else {
						t.debug("Is not a XACML or BPPC");
					}
				}
			}

			t.info("Found BPPCs: " + foundBppcs.size());
			t.info("Found XACMLs: " + foundXacmls.size());
		}
		finally {
			t.stopActPart();
		}
	}

	/**
	 * XdsConsumerEBP.retrieveDocument
	 */
	protected byte[] retrieveXacml(
		DocumentClientDto xacmlToRetrieve,
		String xdsConsumerName,
		EhrBasePluginConnectionContext connectionContext,
		STLSoap t
	) throws EhrException {
		t.startPart(getClass(), "Retrieve found XACML");
		XdsConsumerEBPAccess xdsConsumerEbp = (XdsConsumerEBPAccess) getSession().getPluginAccess("XdsConsumerEBP", t);

		byte[] bytesXacml = null;
		try {
			EhrXdsRetrReq rqRetrieveXacml = new EhrXdsRetrReq();
			rqRetrieveXacml.setXdsConsumer(xdsConsumerName);
			rqRetrieveXacml.setRequestData(xacmlToRetrieve);

			t.info("Retrieving XACML: " + xacmlToRetrieve.getUniqueId());

			// Filled by the listener's loadDocument; image content is ignored. The bytes are read
			// only after retrieveDocument returns, so if no document was delivered by then the
			// result is an empty array.
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();

			xdsConsumerEbp.retrieveDocument(rqRetrieveXacml, new EhrXdsRetrieveListener() {

				@Override
				public void loadImage(InputStream imageStream, String mimeType) throws Exception {
					// nothing to do
				}

				@Override
				public void loadDocument(InputStream docStream) throws Exception {
					FileSystemUtil.copyInOut(docStream, baos);
				}
			}, connectionContext, t);

			if (baos != null) {
				bytesXacml = baos.toByteArray();
			}

			return bytesXacml;
		}
		finally {
			t.stopActPart();
		}
	}

	/**
	 * ConsentParser.parse
	 */
	protected void parseXacml(
		byte[] bytesXacml,
		HashMap<String, ConsentParser.ConsentParserUseCase> mapParsedUseCases,
		HashSet<String> mapHealthCareProviders,
		STLSoap t
	) throws Exception {

		// Merges into the caller's maps rather than replacing them.
		t.startPart(getClass(), "Parse found XACML");
		try {
			ConsentParser.ConsentParserResult consentParserResult = ConsentParser.parse(bytesXacml);
			mapConsentParserResult(consentParserResult, mapParsedUseCases, mapHealthCareProviders, t);

			// Checks the whole accumulated map, so this is logged only when no XACML parsed so far
			// has produced a use case, not just this one.
			if (mapParsedUseCases.isEmpty()) {
				t.info("No UseCases found in XACML");
			}
		}
		finally {
			t.stopActPart();
		}
	}

	/**
	 * HPDLoader.getUseCasesForId
	 */
	protected List<ConsentUseCase> queryUseCases(
		HPDLoader hpdLoader,
		HashMap<String, ConsentParser.ConsentParserUseCase> mapParsedUseCases,
		STLSoap t
	) {
		t.startPart(getClass(), "Query UseCases");
		List<ConsentUseCase> foundUseCases = null;
		HashMap<String, ConsentUseCase> mapFoundUseCases = new HashMap<>(0);

		try {
			t.info("Query static UseCases");
			// The keys of the parsed use cases are the ids sent to the loader. The returned list
			// is handed back as-is, and handleCustomUseCases later appends to it, so it must be
			// mutable.
			foundUseCases = hpdLoader.getUseCasesForId(new ArrayList(mapParsedUseCases.keySet()), t);

			t.info("Found UseCases: " + foundUseCases.size());
			for (ConsentUseCase currentConsentUseCase : foundUseCases) {
				t.info("UseCase: " + currentConsentUseCase.getKey());
				mapFoundUseCases.put(currentConsentUseCase.getKey(), currentConsentUseCase);
			}
		}
		finally {
			t.stopActPart();
		}

		return foundUseCases;
	}

	/**
	 * Keyed by getKey; when two use cases share a key, the later one replaces the earlier.
	 */
	protected HashMap<String, ConsentUseCase> mapUseCases(List<ConsentUseCase> useCasesToMap, STLSoap t) {
		t.startPart(getClass(), "Map UseCases");
		HashMap<String, ConsentUseCase> mapFoundUseCases = new HashMap<>(0);

		try {
			t.info("UseCases to map: " + useCasesToMap.size());
			for (ConsentUseCase currentConsentUseCase : useCasesToMap) {
				t.info("Mapping UseCase: " + currentConsentUseCase.getKey());
				mapFoundUseCases.put(currentConsentUseCase.getKey(), currentConsentUseCase);
			}
		}
		finally {
			t.stopActPart();
		}

		return mapFoundUseCases;
	}

	/**
	 * A parsed custom use case becomes a ConsentUseCase only if a BPPC confirms it. The BPPC must
	 * have exactly two event codes. Code [0] must match the indicator schema and code, and code
	 * [1] must match the id schema, with its code equal to the use case id. All comparisons ignore
	 * case and use only the first schema entry. The three compare values must not be null. Results
	 * are appended to foundUseCases.
	 */
	protected void handleCustomUseCases(
		HashMap<String, ConsentParser.ConsentParserUseCase> mapParsedUseCases,
		List<ConsentUseCase> foundUseCases,
		List<DocumentClientDto> bppcs,
		String compareEventCodeCustomUseCaseIndicatorSchema,
		String compareEventCodeCustomUseCaseIndicatorCode,
		String compareEventCodeCustomUseCaseIdSchema,
		STLSoap t
	) {
		t.startPart(getClass(), "Handle custom UseCases");

		try {
			for (Map.Entry<String, ConsentParser.ConsentParserUseCase> currentEntry : mapParsedUseCases.entrySet()) {
				ConsentParser.ConsentParserUseCase currentConsentParserUseCase = currentEntry.getValue();

				if (currentConsentParserUseCase.isCustom()) {
					t.info("Found parsed custom UseCase: " + currentConsentParserUseCase.getId());

					for (DocumentClientDto currentFoundBppc : bppcs) {
						ArrayList<IHEClassificationClientDto> eventCodes = currentFoundBppc.getEventCode();
						if (eventCodes != null) {
							t.debug("Number of EventCodes: " + eventCodes.size());
						}

						// BPPCs with any other number of event codes are ignored, even if one of
						// the codes would match.
						if (eventCodes != null && eventCodes.size() == 2) {
							IHEClassificationClientDto eventCodeIndicator = eventCodes.get(0);
							t.debug("EventCode[0]: " + eventCodeIndicator);

							if (eventCodeIndicator != null) {
								String[] eventCodeIndicatorSchemas = eventCodeIndicator.getSchema();
								if (eventCodeIndicatorSchemas != null && eventCodeIndicatorSchemas.length > 0) {
									t.debug("Compare: compareEventCodeCustomUseCaseIndicatorSchema || " +
											"eventCodeIndicatorSchemas");
									t.debug("Compare: " + compareEventCodeCustomUseCaseIndicatorSchema + " || " +
											eventCodeIndicatorSchemas);
									if (compareEventCodeCustomUseCaseIndicatorSchema.equalsIgnoreCase
											(eventCodeIndicatorSchemas[0])) {

										t.debug("Compare: compareEventCodeCustomUseCaseIndicatorCode || " +
												"eventCodeIndicator");
										t.debug("Compare: " + compareEventCodeCustomUseCaseIndicatorCode + " || " +
												eventCodeIndicator);
										if (compareEventCodeCustomUseCaseIndicatorCode.equalsIgnoreCase
												(eventCodeIndicator.getNodeRepresentation())) {

											t.debug("Is an active custom UseCase");

											IHEClassificationClientDto eventCodeCustomUseCaseId = eventCodes.get(1);
											t.debug("EventCode[1]: " + eventCodeCustomUseCaseId);

											if (eventCodeCustomUseCaseId != null) {
												String[] eventCodeCustomUseCaseIdSchemas = eventCodeCustomUseCaseId
														.getSchema();
												if (eventCodeCustomUseCaseIdSchemas != null &&
														eventCodeCustomUseCaseIdSchemas.length > 0) {

													t.debug("Compare: compareEventCodeCustomUseCaseIdSchema || " +
															"eventCodeCustomUseCaseIdSchemas");
													t.debug("Compare: " + compareEventCodeCustomUseCaseIdSchema +
															" || " + eventCodeCustomUseCaseIdSchemas);
													if (compareEventCodeCustomUseCaseIdSchema.equalsIgnoreCase
															(eventCodeCustomUseCaseIdSchemas[0])) {

														t.debug("Has a custom UseCaseId");
														String customUseCaseId = eventCodeCustomUseCaseId
																.getNodeRepresentation();

														t.debug("customUseCaseId: " + customUseCaseId);

														t.debug("Compare: customUseCaseId || " +
																"currentConsentParserUseCase");
														t.debug("Compare: " + customUseCaseId + " || " +
																currentConsentParserUseCase);
														if (customUseCaseId != null
																&& customUseCaseId.equalsIgnoreCase
																(currentConsentParserUseCase.getId())) {

															ConsentUseCase customConsentUseCase =
																	createCustomConsentUseCase(customUseCaseId,
																	eventCodeCustomUseCaseId.getValue(),
																	eventCodeCustomUseCaseIdSchemas[0]);
															// One use case is added per matching BPPC, so two
															// BPPCs carrying the same id add it twice.
															foundUseCases.add(customConsentUseCase);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		finally {
			t.stopActPart();
		}
	}

	/**
	 * HPDLoader.getHealthCareProvidersForId
	 */
	protected HashMap<String, HealthCareProvider> queryHealthCareProviders(HashSet<String> mapHealthCareProviders,
		boolean returnUnknownHealthCareProvider, STLSoap t) throws Exception {
		// A new HPDLoader is created on every call.
		t.startPart(getClass(), "Query HealthcareProviders");
		List<HealthCareProvider> foundHealthCareProviders = null;
		HashMap<String, HealthCareProvider> mapFoundHealthCareProviders = new HashMap<>(0);

		try {
			HPDLoader hpdLoader = createHpdLoader();

			foundHealthCareProviders = hpdLoader.getHealthCareProvidersForId(
				new ArrayList(mapHealthCareProviders), false, false, t);

			t.info("Found HealthcareProviders: " + foundHealthCareProviders.size());

			t.info("Should not found HealthCareProvider be returned: " + returnUnknownHealthCareProvider);
			// When requested, each id the directory did not return gets a placeholder whose key
			// and name are both the id. This lets callers show providers the directory does not
			// know. The foundHealthCareProviders list is extended in place.
			if (returnUnknownHealthCareProvider) {
				for (String currentFoundHealthCareProviderId : mapHealthCareProviders) {
					boolean found = false;

					// skip wildcard ids
					if (currentFoundHealthCareProviderId.endsWith(".*")) {
						continue;
					}

					for (com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider currentHCP : foundHealthCareProviders) {
						// Ids are matched to directory keys ignoring case. The returned map,
						// however, is keyed case-sensitively by getKey, so lookups must use the
						// key exactly as returned.
						if (currentFoundHealthCareProviderId.equalsIgnoreCase(currentHCP.getKey())) {
							found = true;
							break;
						} else {
							found = false;
						}
					}

					if (!found) {
						// currentFoundHealthCareProviderId not found in List: create a new entry
						HealthCareProvider newHealthCareProvider = new HealthCareProvider();
						newHealthCareProvider.setAttribute("key", currentFoundHealthCareProviderId);
						newHealthCareProvider.setAttribute("name", currentFoundHealthCareProviderId);
						foundHealthCareProviders.add(newHealthCareProvider);
					}
				}
			}

			for (com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider
					currentHealthCareProvider : foundHealthCareProviders) {
				t.info("HealthcareProvider: " + currentHealthCareProvider.getKey());
				mapFoundHealthCareProviders.put(currentHealthCareProvider.getKey(), currentHealthCareProvider);
			}
		}
		finally {
			t.stopActPart();
		}

		return mapFoundHealthCareProviders;
	}

	/**
	 * XdsConsumerEBP.queryPatientContent
	 */
	protected List<DocumentClientDto> queryDocumentsForOdd(
		EhrPatientClientDto patient,
		OddQuery oddQueryCfg,
		EhrBasePluginConnectionContext connectionContext,
		STLSoap t
	) throws EhrException {
		t.startPart(getClass(), "QueryDocuments for ODD");
		XdsConsumerEBPAccess xdsConsumerEbp = (XdsConsumerEBPAccess) getSession().getPluginAccess("XdsConsumerEBP", t);

		ArrayList<DocumentClientDto> foundDocuments = new ArrayList<>(0);
		try {
			// Unlike the XACML/BPPC query, this uses all-documents arguments without history.
			// Confidentiality and format filters are added only when the configuration supplies a
			// code.
			EhrXdsQArgsReq rqQueryOdd = new EhrXdsQArgsReq();
			rqQueryOdd.setRequestData(patient.getPid());

			XdsQArgsGetAll documentQueryArguments = new XdsQArgsGetAll();
			rqQueryOdd.setQueryArguments(documentQueryArguments);
			documentQueryArguments.setDocumentStatus(new String[]{"Approved"});
			documentQueryArguments.setIncludeHistory(false);

			IHEClassificationClientDto confidentialityCode =
				createIheClassificationFromCode(oddQueryCfg.getConfidentialityCode());
			if (confidentialityCode != null) {
				documentQueryArguments.setConfidentialityCodes(createIheClassificationList(confidentialityCode));
			}

			IHEClassificationClientDto formatCode = createIheClassificationFromCode(oddQueryCfg.getFormatCode());
			if (formatCode != null) {
				documentQueryArguments.setFormatCodes(createIheClassificationList(formatCode));
			}

			rqQueryOdd.setXdsConsumer(oddQueryCfg.getXdsConsumer());
			t.addContent(STLLevel.INFO, new STLContentObjToString(rqQueryOdd,
				"EhrXdsQGetAllRq for ODD"));

			EhrXdsQRsp rspQueryXacmlAndBppcs = xdsConsumerEbp.queryPatientContent(rqQueryOdd, connectionContext, t);
			t.addContent(STLLevel.INFO, new STLContentObjToString(rspQueryXacmlAndBppcs, "EhrXdsQRsp for ODD"));

			if ((rspQueryXacmlAndBppcs != null) && (rspQueryXacmlAndBppcs.getResponseData() != null)
					&& (rspQueryXacmlAndBppcs.getResponseData().getDocuments() != null)
					&& (rspQueryXacmlAndBppcs.getResponseData().getDocuments().size() != 0)) {
				foundDocuments = rspQueryXacmlAndBppcs.getResponseData().getDocuments();
				t.info("DocumentQuery returned '" + foundDocuments.size() + "' documents");
			} else {
				t.warn("DocumentQuery returned no result");
			}

			return foundDocuments;
		}
		finally {
			t.stopActPart();
		}
	}

	/**
	 * Returns null for a null code. Each field is copied only when present, so a code with all
	 * fields null still yields an empty classification, and that empty classification is still
	 * used as a filter. The coding scheme becomes a one-element schema array.
	 */
	protected IHEClassificationClientDto createIheClassificationFromCode(Code code) {
		IHEClassificationClientDto iheClassificationClientDto = null;

		if (code != null) {
			iheClassificationClientDto = new IHEClassificationClientDto();

			if (code.getCode() != null) {
				iheClassificationClientDto.setNodeRepresentation(code.getCode());
			}

			if (code.getDisplay() != null) {
				iheClassificationClientDto.setValue(code.getDisplay());
			}

			if (code.getCodingScheme() != null) {
				iheClassificationClientDto.setSchema(new String[]{code.getCodingScheme()});
			}
		}

		return iheClassificationClientDto;
	}

	/**
	 * Returns null rather than an empty list for null input, so callers can skip setting the
	 * filter.
	 */
	protected ArrayList<IHEClassificationClientDto> createIheClassificationList
			(IHEClassificationClientDto iheClassificationClientDto) {
		ArrayList<IHEClassificationClientDto> iheClassifications = null;

		if (iheClassificationClientDto != null) {
			iheClassifications = new ArrayList<>(1);
			iheClassifications.add(iheClassificationClientDto);
		}

		return iheClassifications;
	}

	/**
	 * ConsentParser.parse
	 */
	protected void parseOddDocument(
		DocumentClientDto documentOdd,
		HashMap<String, ConsentParser.ConsentParserUseCase> mapParsedUseCases,
		HashSet<String> mapHealthCareProviders,
		String codingSchemeUseCaseStatic,
		String codingSchemeUseCaseCustom,
		STLSoap t
	) {

		t.startPart(getClass(), "Parse found OddDocument");
		try {
			// Uses the parse variant that takes the static and custom use-case coding schemes,
			// which tell the two kinds of use case apart in the ODD.
			ConsentParser.ConsentParserResult consentParserResult =
				ConsentParser.parse(documentOdd, codingSchemeUseCaseStatic, codingSchemeUseCaseCustom, t);

			mapConsentParserResult(consentParserResult, mapParsedUseCases, mapHealthCareProviders, t);

			// As with XACMLs, this checks the accumulated map, not only what this document
			// contributed.
			if (mapParsedUseCases.isEmpty()) {
				t.info("No UseCases found in OddDocument");
			}
		}
		finally {
			t.stopActPart();
		}
	}

}
