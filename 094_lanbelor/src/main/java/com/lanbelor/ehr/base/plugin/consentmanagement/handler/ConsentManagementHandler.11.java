package com.lanbelor.ehr.base.plugin.consentmanagement.handler;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPCfg;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.HPDLoader;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentManagementSubmitEvdsRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentManagementSubmitEvdsRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCaseQueryContext;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto.ConsentUseCaseDocumentAssignmentStatus;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ConsentManagementHandler extends EhrBasePluginHandler<ConsentManagementEBPCfg> {

	/*submitEvds*/
	private SHandlerExecRspRq<ConsentManagementSubmitEvdsRsp, ConsentManagementSubmitEvdsRq> _submitEvdsExec = new SHandlerExecRspRq<ConsentManagementSubmitEvdsRsp, ConsentManagementSubmitEvdsRq>(ConsentManagementHandler.this, "submitEvds") {

		@Override
		protected ConsentManagementSubmitEvdsRsp exec(ConsentManagementSubmitEvdsRq rq, STLSoap log) throws Exception {
			return _submitEvds(rq, null, log);
		}

		@Override
		protected ConsentManagementSubmitEvdsRsp exec(ConsentManagementSubmitEvdsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
			return _submitEvds(rq, connectionContext, log);
		}
	};

	/**
	 * Both exec overloads route to the same private method. The overload without a context passes
	 * null as the connection context.
	 */
	public ConsentManagementSubmitEvdsRsp submitEvds(ConsentManagementSubmitEvdsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
		return _submitEvdsExec.execBase(rq, connectionContext, log);
	}

	private ConsentManagementSubmitEvdsRsp _submitEvds(ConsentManagementSubmitEvdsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {

		/* Check requests and patient */
		if (rq == null)
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Given request is NULL!"));

		EhrPatientClientDto patient = rq.getPatient();
		// The patient is required because the EVDS submission is built from it, and the response
		// carries the patient it returns.
		if (patient == null)
			throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, new Exception("Given patient is NULL!"));

		/* submit EVDS */
		ConsentManagementEBPCfg config = getCfg();
		// Falls back to English when the session user has no locale.
		Locale locale = getSession().getUsr().getLocale();

		if (locale == null)
			locale = Locale.ENGLISH;

		EhrPatientClientDto patientToReturn = submitEvds(patient, config.getEvds(), config, locale, connectionContext, log);

		return new ConsentManagementSubmitEvdsRsp(patientToReturn);
	}

	public static final String HANDLE_GET_FILTERED_CONSENT_USE_CASES = "getFilteredConsentUseCases";
	private SHandlerExecRspRq<GetConsentUseCasesRsp, GetConsentUseCasesRq> _getFilteredConsentUseCasesExec = new SHandlerExecRspRq<GetConsentUseCasesRsp, GetConsentUseCasesRq>(new SExecPlanSessionNoRqValidation(ConsentManagementHandler.this, HANDLE_GET_FILTERED_CONSENT_USE_CASES)) {

		@Override
		protected GetConsentUseCasesRsp exec(GetConsentUseCasesRq rq, STLSoap log) throws Exception {
			return _getFilteredConsentUseCases(rq, null, log);
		}

		@Override
		protected GetConsentUseCasesRsp exec(GetConsentUseCasesRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
			return _getFilteredConsentUseCases(rq, connectionContext, log);
		}
	};

	/**
	 * Returns the filtered use case executor.
	 */
	public SHandlerExecRspRq<GetConsentUseCasesRsp, GetConsentUseCasesRq> getGetAllConsentUseCasesExec() {
		return _getFilteredConsentUseCasesExec;
	}

	/**
	 * Use cases found for the filter are rebuilt for client transfer before being returned. An
	 * empty result gives an empty list in the response.
	 */
	private GetConsentUseCasesRsp _getFilteredConsentUseCases(GetConsentUseCasesRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {

		List<ConsentUseCase> useCases = new ArrayList<ConsentUseCase>(0);

		/* Get config */
		ConsentManagementEBPCfg configEbp = getCfg();

		/* Get configured HPDLoader */
		HPDLoader hpdLoader = createHpdLoader(configEbp, false);

		//Get filterValue to filter on
		List<String> filter = rq.getFilter();
		log.info("Filter: "+filter);
		ConsentUseCaseQueryContext queryContext = rq.getQueryContext();
		log.info("QueryContext: "+queryContext);

		/* Find use cases by id */
		useCases.addAll(hpdLoader.getUseCasesForId(filter, queryContext, log));

		GetConsentUseCasesRsp rsp = new GetConsentUseCasesRsp(hpdLoader.recreateConsentUseCasesForClientTransfer(useCases, log));
		return rsp;
	}

	/**
	 * Works on a copy, so the caller's event code list is never changed. The result keeps the
	 * given order, and added codes go at the end.
	 */
	protected ArrayList<IHEClassificationClientDto> addRemoveUseCasesFromEventCodes(List<IHEClassificationClientDto> eventCodes, List<PatientConsentClientDto> useCases, STLSoap log) {

		ArrayList<IHEClassificationClientDto> eventCodesToReturn = new ArrayList<IHEClassificationClientDto>(0);

		//Copy to new List
		if (eventCodes != null) {
			eventCodesToReturn.addAll(eventCodes);
		}

		if (useCases != null && !useCases.isEmpty()) {

			IHEClassificationClientDto eventCode;
			//Iterate modified use cases
			//Add or remove event code depending on ConsentUseCaseDocumentAssignmentStatus
			for (PatientConsentClientDto currentUseCase : useCases) {

				String useCaseKey = currentUseCase.getConsentUseCase().getKey();
				String useCaseId = currentUseCase.getConsentUseCase().getId();
				log.debug("Current UseCase: " + useCaseKey + " || " + useCaseId);

				ConsentUseCaseDocumentAssignmentStatus useCaseDocumentAssignmentStatus = currentUseCase.getConsentUseCaseDocumentAssignmentStatus();
				log.debug("UseCaseDocumentAssignmentStatus: " + useCaseDocumentAssignmentStatus);

				//Find event code for use case in given event codes
				IHEClassificationClientDto foundEventCode = null;

				// Searches the working list rather than the input, so a use case added earlier in
				// this loop is found again and not added twice.
				for (IHEClassificationClientDto currentEventCode : eventCodesToReturn) {

					if (isEventCodeUseCase(currentEventCode, currentUseCase.getConsentUseCase(), log)) {
						//found UseCase EventCode
						foundEventCode = currentEventCode;
						// Only the first matching event code is taken, so a REMOVED status drops
						// just one of several codes with the same id.
						break;
					}
				}

				//Remove UseCase EventCode
				if (ConsentUseCaseDocumentAssignmentStatus.REMOVED == useCaseDocumentAssignmentStatus) {

					if (foundEventCode != null) {
						log.debug("Remove EventCode/UseCase");
						// The removal happens after the search loop has ended, so the list is not
						// modified while it is being iterated.
						eventCodesToReturn.remove(foundEventCode);
					}
				}
				//Add new UseCase EventCode
				else if (ConsentUseCaseDocumentAssignmentStatus.ASSIGNED == useCaseDocumentAssignmentStatus) {

					// Statuses other than REMOVED and ASSIGNED leave the list unchanged.
					if (foundEventCode == null) {	//Dont add duplicates
						log.debug("Add EventCode/UseCase");
						eventCode = createEventCode(currentUseCase, log);
						eventCodesToReturn.add(eventCode);
					}

				}
			}
		}
		return eventCodesToReturn;
	}

	/**
	 * An event code belongs to a use case when its node representation equals the use case id. A
	 * null on either side never matches.
	 */
	protected boolean isEventCodeUseCase(IHEClassificationClientDto eventCode, ConsentUseCase useCase, STLSoap log) {

		boolean isEquals = false;

		if (eventCode != null && useCase != null) {
			String eventCodeNode = eventCode.getNodeRepresentation();
			String useCaseId = useCase.getId();
			log.debug("isEventCodeUseCase compare: " + eventCodeNode + " || " + useCaseId);

			if (eventCodeNode != null && useCaseId != null) {

				if (Objects.equals(eventCodeNode, useCaseId)) {
					isEquals = true;
				}
			}
		}

		log.debug("isEventCodeUseCase equals: " + isEquals);
		return isEquals;
	}

	/**
	 * The use case id becomes the code, its name becomes the display value, and its code system
	 * becomes the only schema entry.
	 */
	protected IHEClassificationClientDto createEventCode(PatientConsentClientDto useCase, STLSoap log) {

		if (useCase == null)
			return null;

		String eventCodeCode = useCase.getConsentUseCase().getId();
		String eventCodeDisplay = useCase.getConsentUseCase().getName();
		String eventCodeCodingScheme = useCase.getConsentUseCase().getCodeSystem();
		log.info("eventCode: " + eventCodeCode + "^" + eventCodeDisplay + "^" + eventCodeCodingScheme);

		IHEClassificationClientDto eventCode = new IHEClassificationClientDto();
		eventCode.setNodeRepresentation(eventCodeCode);
		eventCode.setSchema(new String[] { eventCodeCodingScheme });
		eventCode.setValue(eventCodeDisplay);
		return eventCode;
	}

	//Filter use cases by ConsentUseCaseDocumentAssignmentStatus (should not be UNCHANGED)
	private List<PatientConsentClientDto> getUseCasesWithModifiedDocStatus(List<PatientConsentClientDto> useCases, STLSoap log) {

		log.info("getModifiedUseCases");
		List<PatientConsentClientDto> selectedUseCases = new ArrayList<PatientConsentClientDto>(0);

		if (useCases != null && !useCases.isEmpty()) {
			//Add userCases that were modified for document
			for (PatientConsentClientDto currentUseCase : useCases) {

				log.info("currentUseCase: " + currentUseCase.getConsentUseCase().getId());

				//Use case is modified for document if DocumentAssignmentStatus is not UNCHANGED
				boolean isModified = false;

				// A null status also differs from UNCHANGED, so such use cases are counted as
				// modified.
				if (ConsentUseCaseDocumentAssignmentStatus.UNCHANGED != currentUseCase.getConsentUseCaseDocumentAssignmentStatus()) {
					isModified = true;
				}

				log.info("isModified: " + isModified);

				if (isModified) {
					selectedUseCases.add(currentUseCase);
				}
			}
		}

		return selectedUseCases;
	}

	/**
	 * Keeps event codes that have at least one schema equal to either given coding scheme. Codes
	 * with a null or empty schema array are skipped. Neither eventCodes nor any schema entry may
	 * be null.
	 */
	protected List<IHEClassificationClientDto> getUseCaseEventCodes(List<IHEClassificationClientDto> eventCodes, String codingSchemeUseCaseStatic, String codingSchemeUseCaseCustom, STLSoap log) {
		log.info("getUseCaseEventCodes");
		List<IHEClassificationClientDto> eventCodesToReturn = new ArrayList<IHEClassificationClientDto>(0);

		for (IHEClassificationClientDto currentEventCode : eventCodes) {
			String nodeRepresentation = currentEventCode.getNodeRepresentation();
			String localizedString = currentEventCode.getValue();
			String[] codingSchemes = currentEventCode.getSchema();
			log.debug("CurrentEventCode (nodeRepresentation): " + nodeRepresentation);
			log.debug("CurrentEventCode (localizedString): " + localizedString);
			log.debug("CurrentEventCode (codingSchemes): " + codingSchemes);

			//Check coding scheme
			if (codingSchemes != null && codingSchemes.length > 0) {

				boolean isEventCodeUseCase = false;

				for (String currentCodingScheme : codingSchemes) {

					log.info("Compare: " + currentCodingScheme + " || " + codingSchemeUseCaseStatic);
					log.info("Compare: " + currentCodingScheme + " || " + codingSchemeUseCaseCustom);

					if (currentCodingScheme.equals(codingSchemeUseCaseStatic) || currentCodingScheme.equals(codingSchemeUseCaseCustom)) {
						isEventCodeUseCase = true;
						break;
					}
				}

				if (isEventCodeUseCase) {
					log.info("Is a UseCase");
					eventCodesToReturn.add(currentEventCode);
				}

			}
		}

		return eventCodesToReturn;
	}

	public static <T> String convertListToDelimitedString(List<T> listToConvert, ConvertListStringValueProvider<T> stringProvider, String delimiter) {

		// Returns null, not an empty string, for a null or empty list or a null or empty
		// delimiter.
		String listAsString = null;

		if (listToConvert != null && !listToConvert.isEmpty() && delimiter != null && !delimiter.isEmpty()) {

			StringBuilder stringBuilderRequestedUseCases = new StringBuilder();

			for (int i = 0; i < listToConvert.size(); i++) {

				T currentValue = listToConvert.get(i);

				// A separator is added only once the builder holds text, so if the first values
				// yield empty strings, the next value is appended without any separator.
				if (stringBuilderRequestedUseCases.length() > 0) {

					// The final element is joined with the fixed " [|[|And|]|] " marker instead of
					// the delimiter, so [a, b, c] with ", " gives "a, b [|[|And|]|] c". A single
					// element gives "a" with no separator.
					if (i == listToConvert.size() - 1) {
						stringBuilderRequestedUseCases.append(" [|[|And|]|] ");
					}
					else {
						stringBuilderRequestedUseCases.append(delimiter);
					}
				}

				stringBuilderRequestedUseCases.append(stringProvider.getStringValue(currentValue));
			}

			listAsString = stringBuilderRequestedUseCases.toString();
		}

		return listAsString;
	}

	public static <T> String convertListToDelimitedString(List<T> listToConvert, ConvertListStringValueProvider<T> stringProvider) {
		return convertListToDelimitedString(listToConvert, stringProvider, ", ");
	}

	interface ConvertListStringValueProvider<T> {

		String getStringValue(T value);
	}
}
