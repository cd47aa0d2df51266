package com.lanbelor.ehr.base.plugin.consentmanagement.handler;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.util.CodeSystemConfigGwtConverter;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPCfg;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.ConsentHpdQueryCfg;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.HPDLoader;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.HPDLoaderFileSystem;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.UserRoleConsentManagement;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCaseEntry;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCaseQueryContext;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetHealthCareProvidersRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetHealthCareProvidersRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ImageBase64;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsent;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.UpdatePatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.UpdatePatientConsentRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

public class ConsentManagementHandler extends EhrBasePluginHandler<ConsentManagementEBPCfg> {
	/** The map with the mocked patient consents. */
	protected static HashMap<String, PatientConsent> mapPatientConsent = null;

	/** The map with the image base64 values. */
	protected static HashMap<String, ImageBase64> mapLogos = new HashMap<String, ImageBase64>();

	/**
	 * Stores the consent in the static mapPatientConsent under the patient's id. That map stays
	 * null until initPatientConsentStore has run, so the store must be initialised before this is
	 * called.
	 */
	private UpdatePatientConsentRsp _updatePatientConsentMock(UpdatePatientConsentRq rq, STLSoap stlSoap)
	throws Exception {
		for (PatientConsentClientDto currentPatientConsent : rq.getPatientConsents())
		{
			ConsentUseCase consentUseCase = currentPatientConsent.getConsentUseCase();

			System.out.println("_updatePatientConsentMock-Key: " + consentUseCase.getKey());
			System.out.println("_updatePatientConsentMock-Name: " + consentUseCase.getName());
			System.out.println("_updatePatientConsentMock-ConsentUseCaseStatus: " + currentPatientConsent.getConsentUseCaseStatus());
			System.out.println("_updatePatientConsentMock-isCustom: " + consentUseCase.isCustom());

			if (consentUseCase.isCustom())
			{
				System.out.println("_updatePatientConsentMock-getDocumentUids-Size: " + consentUseCase.getDocumentUids().size());
				for (String currentDocumentUid : consentUseCase.getDocumentUids())
				{
					System.out.println("_updatePatientConsentMock-DocumentUid: " + currentDocumentUid);
				}
			}
		}

		// The PID is resolved before anything is written. If it fails, the exception leaves the
		// stored consents unchanged.
		String patientId = getPatientID(rq.getPatient(), stlSoap);

		// Filter out any removed ConsentUseCases.
		List<PatientConsentClientDto> filteredPatientConsents = new ArrayList<PatientConsentClientDto>(0);

		for (PatientConsentClientDto currentPatientConsentClientDto : rq.getPatientConsents())
		{
			// Only REMOVED entries are dropped. Every other status, including a null status, is
			// kept.
			if (currentPatientConsentClientDto.getConsentUseCaseStatus() != PatientConsentClientDto.ConsentUseCaseStatus.REMOVED)
			{
				System.out.println("_updatePatientConsentMock-Added the the following ConsentUseCase:");
				filteredPatientConsents.add(currentPatientConsentClientDto);
			}
			else
			{
				System.out.println("_updatePatientConsentMock-Filtered the following ConsentUseCase:");
				this.printPatientConsent(currentPatientConsentClientDto);
			}
		}

		// Replaces any consent already stored for this patient instead of merging with it. That is
		// why leaving out REMOVED entries is enough to drop them. An all-removed or empty request
		// still stores a consent that carries only the patient key.
		mapPatientConsent.put(patientId, convertPatientConsent(patientId, filteredPatientConsents));

		UpdatePatientConsentRsp rsp = new UpdatePatientConsentRsp();

		return rsp;
	}

	/**
	 * Print the PatientConsent information.
	 * @param patientConsent The PatientConsent.
	 */
	private void printPatientConsent(PatientConsentClientDto patientConsent) {
		System.out.println("UseCaseStatus: " + patientConsent.getConsentUseCaseStatus().name());
		System.out.println("Key: " + patientConsent.getConsentUseCase().getKey());
		System.out.println("Name: " + patientConsent.getConsentUseCase().getName());
		System.out.println("Description: " + patientConsent.getConsentUseCase().getDescription());
		System.out.println("isCustom: " + patientConsent.getConsentUseCase().isCustom());
		for (String currentDocumentUid : patientConsent.getConsentUseCase().getDocumentUids())
		{
			System.out.println("DocumentUid: " + currentDocumentUid);
		}
		System.out.println("-----------------");
	}

	private SHandlerExecRspRq<GetHealthCareProvidersRsp, GetHealthCareProvidersRq> _getHealthCareProvidersExec =
		new SHandlerExecRspRq<GetHealthCareProvidersRsp, GetHealthCareProvidersRq>(this, "getHealthCareProviders") {
			protected GetHealthCareProvidersRsp exec(GetHealthCareProvidersRq rq, STLSoap stlSoap) throws Exception {
				// Without a connection context, null is passed on. _getHealthCareProviders never
				// reads the context.
				return _getHealthCareProviders(rq, null, stlSoap);
			}

			protected GetHealthCareProvidersRsp exec(GetHealthCareProvidersRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws Exception {
				return _getHealthCareProviders(rq, connectionContext, stlSoap);
			}
		};
	public static final String HANDLE_GET_CONSENT_USE_CASES = "getConsentUseCases";

	/**
	 * Returns the Action for handling "getHealthCareProviders".
	 * @return The Action for handling "getHealthCareProviders"
	 */
	public SHandlerExecRspRq<GetHealthCareProvidersRsp, GetHealthCareProvidersRq> getGetHealthCareProvidersExec() {
		return _getHealthCareProvidersExec;
	}

	/**
	 * The order is load, then recreate for client transfer, then filter. Filtering works on the
	 * recreated copies, using the flags from the HPD query configuration.
	 */
	private GetHealthCareProvidersRsp _getHealthCareProviders(GetHealthCareProvidersRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws Exception {
		ConsentManagementEBPCfg config = getCfg();
		ConsentHpdQueryCfg configHpdQuery = config.getHpdQuery();
		HPDLoader hpdLoader = createHpdLoader(config);
		List<HealthCareProvider> healthCareProvidersToReturn = hpdLoader.getHealthCareProviders(rq.getConsentUseCaseid(), stlSoap);

		// -- Conversion
		List<HealthCareProvider> healthCareProvidersToReturnRecreated = hpdLoader.recreateHealthCareProvidersForClientTransfer(healthCareProvidersToReturn, stlSoap);

		// -- Filtering
		List<HealthCareProvider> healthCareProvidersToReturnFiltered = hpdLoader.filterHealthCareProvders(
			healthCareProvidersToReturnRecreated, configHpdQuery.isFilterActive(),
			configHpdQuery.isProductive(), configHpdQuery.isFilterGenParticipant(), stlSoap);

		GetHealthCareProvidersRsp rsp = new GetHealthCareProvidersRsp(healthCareProvidersToReturnFiltered);

		return rsp;
	}

	/** Exec-handle for the following data:
	 *  -> {@link GetConsentUseCasesRq} -> {@link GetConsentUseCasesRsp} */
	private SHandlerExecRspRq<GetConsentUseCasesRsp, GetConsentUseCasesRq> _getConsentUseCasesExec = new SHandlerExecRspRq<GetConsentUseCasesRsp, GetConsentUseCasesRq>(this, HANDLE_GET_CONSENT_USE_CASES) {
		protected GetConsentUseCasesRsp exec(GetConsentUseCasesRq rq, STLSoap stlSoap) throws Exception {
			return _getConsentUseCases(rq, null, stlSoap);
		}

		protected GetConsentUseCasesRsp exec(GetConsentUseCasesRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws Exception {
			return _getConsentUseCases(rq, connectionContext, stlSoap);
		}
	};
	public static final String HANDLE_GET_CURRENT_HEALTHCAREPROVIDER = "getCurrentHealthCareProvider";

	/**
	 * Gets the Exec-handler for the following data:
	 * -> {@link GetConsentUseCasesRq} -> {@link GetConsentUseCasesRsp}
	 * @return The Exec-handler
	 */
	public SHandlerExecRspRq<GetConsentUseCasesRsp, GetConsentUseCasesRq> getGetConsentUseCasesExec() {
		return _getConsentUseCasesExec;
	}

	/**
	 * Gets a list of {@link ConsentUseCase} which are available to display during a general ConsentManagement.
	 * @param rq The request.
	 * @param connectionContext The {@link EhrBasePluginConnectionContext}.
	 * @param stlSoap The {@link STLSoap}.
	 * @return The filled {@link GetConsentUseCasesRsp} instance.
	 * @throws Exception if any exception occurs during the retrieval of the ConsentUseCases.
	 */
	private GetConsentUseCasesRsp _getConsentUseCases(GetConsentUseCasesRq rq,
		EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws Exception {
		// The mock switch is read from the configuration on every call, not fixed when the handler
		// is created.
		if (getCfg().isUseMock() == true) {
			return _getConsentUseCasesMock(rq, stlSoap);
		}
		else {
			return _getConsentUseCasesReal(rq, stlSoap);
		}
	}

	/**
	 * Gets a list of {@link ConsentUseCase} which are available to display during a general ConsentManagement.
	 * @param rq The request.
	 * @param stlSoap The {@link STLSoap}.
	 * @return The filled {@link GetConsentUseCasesRsp} instance.
	 * @throws Exception if any exception occurs.
	 */
	private GetConsentUseCasesRsp _getConsentUseCasesReal(GetConsentUseCasesRq rq, STLSoap stlSoap) throws Exception {
		List<ConsentUseCase> useCases = new ArrayList<ConsentUseCase>(0);

		ConsentManagementEBPCfg configEbp = getCfg();

		ConsentUseCaseQueryContext queryContext = rq.getQueryContext();
		stlSoap.info("QueryContext: " + queryContext);
		stlSoap.info("UserRole: " + getUserRole());

		UserRoleConsentManagement consentManagementRole = getUserRoleConsentManagement();
		stlSoap.info("Determined ConsentManagementRole: " + consentManagementRole);

		HPDLoader hpdLoader = createHpdLoader(configEbp);
		// PATIENT sees all use cases. HEALTHCARE_PROVIDER sees only those in which the user's
		// organisation participates. Any other role gets an empty list. A null role makes the
		// switch throw a NullPointerException.
		switch (consentManagementRole)
		{
		case PATIENT:
			useCases.addAll(hpdLoader.getUseCasesAll(queryContext, stlSoap));
			break;
		case HEALTHCARE_PROVIDER:
			useCases.addAll(hpdLoader.getUseCasesParticipating(getUserOrganisation(), null, queryContext, stlSoap));
			break;
		default:
			break;
		}

		// Use cases are recreated for client transfer only after role selection, so an empty
		// selection produces an empty response.
		GetConsentUseCasesRsp rsp = new GetConsentUseCasesRsp(hpdLoader.recreateConsentUseCasesForClientTransfer(useCases, stlSoap));

		return rsp;
	}

	/**
	 * Gets a list of {@link ConsentUseCase} which are available to display during a general ConsentManagement.
	 * @param rq The request.
	 * @param stlSoap The {@link STLSoap}.
	 * @return The filled {@link GetConsentUseCasesRsp} instance.
	 * @throws EhrException if any exception occurs.
	 */
	private GetConsentUseCasesRsp _getConsentUseCasesMock(GetConsentUseCasesRq rq, STLSoap stlSoap) throws EhrException {
		// The part opened here is closed, and the log committed, in the finally block, so this
		// also happens when loading fails.
		stlSoap.startPart(this.getClass(), "_getConsentUseCasesMock");
		stlSoap.info(new STLContentObjToString(rq, "GetConsentUseCasesRq"));

		GetConsentUseCasesRsp rsp = new GetConsentUseCasesRsp();

		List<ConsentUseCase> consentUseCasesToReturn = new ArrayList<ConsentUseCase>(0);

		ConsentUseCaseQueryContext queryContext = rq.getQueryContext();
		stlSoap.info("QueryContext: " + queryContext);

		try {
			// The mock path always reads from the file system, whatever loader the configuration
			// would create.
			HPDLoader hpdLoader = new HPDLoaderFileSystem();
			List<ConsentUseCase> foundUseCases = hpdLoader.getUseCasesAll(queryContext, stlSoap);
			consentUseCasesToReturn.addAll(hpdLoader.recreateConsentUseCasesForClientTransfer(foundUseCases, stlSoap));

			rsp.getConsentUseCases().addAll(consentUseCasesToReturn);
			stlSoap.info(new STLContentObjToString(rsp, "GetConsentUseCasesRsp"));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally
		{
			stlSoap.stopActPart();
			stlSoap.commitCatched();
		}

		return rsp;
	}

	/**
	 * Initializes the patient consent store.
	 */
	protected void initPatientConsentStore() {

		try
		{
			// If code system access fails here, mapPatientConsent keeps its previous value, which
			// may be null. Errors are only printed.
			CSAccess<SpiritCodeSystem> csAccess = new CSAccess<SpiritCodeSystem>("ConsentManagement", null);

			SpiritCodeSystem codeSystem = csAccess.cs();

			// A fresh map replaces the old one, so consents stored earlier by the update path are
			// discarded on re-initialisation.
			mapPatientConsent = new HashMap<String, PatientConsent>();

			CodeItem patientConsents = getAvailablePatientConsents(codeSystem);

			// A missing or childless code item leaves the store empty but non-null.
			if (patientConsents != null && patientConsents.getChilds() != null && patientConsents.getChilds().isEmpty() == false)
			{
				for (CodeObject currentPatientConsent : patientConsents.getChilds())
				{
					PatientConsent recreatedPatientConsent = (PatientConsent)CodeSystemConfigGwtConverter.recreateCodeObject(currentPatientConsent);

					CodeSystemConfigGwtConverter.afterInitCob(recreatedPatientConsent);

					// Entries are keyed by their key attribute. A duplicate key overwrites the
					// earlier entry, so the last one wins.
					mapPatientConsent.put(recreatedPatientConsent.getKey(), recreatedPatientConsent);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Converts a list of {@link PatientConsentClientDto} into a {@link PatientConsent}.
	 * @param patientId The id of the patient.
	 * @param patientConsentClientDtos The list of {@link PatientConsentClientDto}.
	 * @return The PatientConsent instance.
	 * @throws CodeSystemException if any exception occurs when creating the PatientConsent-Childs.
	 */
	protected PatientConsent convertPatientConsent(String patientId, List<PatientConsentClientDto> patientConsentClientDtos)
	throws CodeSystemException {
		// Builds the tree PatientConsent(key=patientId) -> CI "ConsentUseCases" ->
		// ConsentUseCaseEntry(key=use case key) -> CI(key=provider key). For example, two use
		// cases with one and two providers give one ConsentUseCases node with two entries holding
		// 1 and 2 children.
		PatientConsent patientConsent = new PatientConsent();
		patientConsent.setAttribute("key", patientId);

		// A null or empty list yields a consent with only the key attribute, no ConsentUseCases
		// child, and no afterInitCob call.
		if (patientConsentClientDtos != null && patientConsentClientDtos.isEmpty() == false)
		{
			COB consentUseCases = new CI();
			consentUseCases.setAttribute("key", "ConsentUseCases");
			patientConsent.addChild(consentUseCases);

			for (PatientConsentClientDto currentPatientConsentClientDto : patientConsentClientDtos)
			{
				// Entries without a use case are skipped entirely, together with their providers.
				if (currentPatientConsentClientDto.getConsentUseCase() != null)
				{
					ConsentUseCaseEntry consentUseCaseEntry = new ConsentUseCaseEntry();
					consentUseCaseEntry.setAttribute("key", currentPatientConsentClientDto.getConsentUseCase().getKey());

					consentUseCases.addChild(consentUseCaseEntry);

					if (currentPatientConsentClientDto.getHealthCareProvider() != null && currentPatientConsentClientDto.getHealthCareProvider().isEmpty() == false)
					{
						for (CodeItem currentHealthCareProviderEntry : currentPatientConsentClientDto.getHealthCareProvider())
						{
							CodeItem healthCareProviderEntry = new CI();
							healthCareProviderEntry.setAttribute("key", currentHealthCareProviderEntry.getKey());
							consentUseCaseEntry.addChild(healthCareProviderEntry);
						}
					}
				}
			}

			// Runs once, after the whole child tree is attached.
			CodeSystemConfigGwtConverter.afterInitCob(patientConsent);
		}

		return patientConsent;
	}

	/**
	 * Gets the logo as base-64-string.
	 * @param directory The directory to search in.
	 * @param pathLogo The path to the logo.
	 * @param stlSoap The STLSoap.
	 * @return The logo as base-64-string-value. Returns <code>null</code> if any error occurs.
	 */
	protected ImageBase64 getLogo(String directory, String pathLogo, STLSoap stlSoap) {
		stlSoap.debug("ConsentManagementHandler-GetLogo from directory '" + directory + "' with path '" + pathLogo + "'");

		ImageBase64 foundLogoBase64 = null;

		// Returns null when either argument is null or empty, the file does not exist, reading
		// fails, or the file is empty.
		if (directory != null && directory.isEmpty() == false && pathLogo != null && pathLogo.isEmpty() == false) {
			// The cache is keyed by pathLogo alone. Two directories holding the same relative path
			// therefore share one cached logo.
			foundLogoBase64 = mapLogos.get(pathLogo);
			if (foundLogoBase64 == null) {
				File fileSpiritCfgHealthCareProviderLogoFolder = SSysCfgImpl.instance().getCfgDirFor(directory, directory);
				// The relative logo path is appended to the absolute config folder, e.g. folder
				// "/cfg/logos" and pathLogo "a.png" give "/cfg/logos/a.png".
				String pathToLogo = fileSpiritCfgHealthCareProviderLogoFolder.getAbsolutePath() + File.separatorChar + pathLogo;
				File fileLogo = new File(pathToLogo);

				if (fileLogo.exists() == true) {
					try {
						byte[] bytesLogo = FileSystemUtil.readFromFile(fileLogo);
						String encodedString = Base64.getEncoder().encodeToString(bytesLogo);
						// An empty file encodes to an empty string. It is neither returned nor
						// cached, so it is read again on the next call.
						if (encodedString != null && encodedString.isEmpty() == false) {
							String fileExtension = FileSystemUtil.getExtension(fileLogo);
							foundLogoBase64 = new ImageBase64(fileExtension, encodedString);
							// Only successful reads are cached. Missing or unreadable files are
							// looked up again on every call.
							mapLogos.put(pathLogo, foundLogoBase64);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					stlSoap.debug("ConsentManagementHandler-GetLogo: File with the path '" + pathToLogo + "' does not exist.");
				}
			}
		}
		return foundLogoBase64;
	}

	/**
	 * Gets the id, which is required for the HPD communication.
	 * @param patient The patient.
	 * @param stlSoap The {@link STLSoap}.
	 * @return The found ID.
	 * @throws Exception if the configured domain is not configured, or the domain can not be found in the patient id-list OR
	 * 					 if the patient does not have any id's at all.
	 */
	private String getPatientID(EhrPatientClientDto patient, STLSoap stlSoap) throws Exception {
		// The part is closed in the finally block, which covers both the successful return and
		// every exception thrown below.
		stlSoap.startPart(this.getClass(), "createPatientID");

		ConsentManagementEBPCfg config = getCfg();
		try {
			stlSoap.addContent(STLLevel.INFO, new STLContentClientDto(patient, "patient to get the required PID from"));

			List<EhrPIDClientDto> pids = patient.getPid();
			// A patient without any PID fails before the domain is even resolved.
			if (pids == null || pids.size() == 0) {
				throw new Exception("Patient has no ID's!");
			}

			Domain domainFromConfig = config.getDomain();

			stlSoap.info("Configured domain: " + domainFromConfig);

			Domain domainToUse = domainFromConfig;

			// A configured non-empty domain takes precedence. The organisation's local working
			// domain is used only when it is null or empty.
			if (domainToUse == null || domainToUse.domain().length() == 0) {
				// Fall back to the local working domain of the user's organisation.
				domainToUse = config.getEhrDomains().getLocalWorkingDomain(getUserOrganisation());
			}

			// Fails when neither the configuration nor the organisation yields a non-empty domain.
			if (domainToUse == null || domainToUse.domain().length() == 0) {
				throw new Exception("No Domain configured!");
			}

			stlSoap.info("Using domain: " + domainToUse);

			// Now check, if the patient has a patient id with the exact same domain.
			stlSoap.info("Checking if patient has PID of configured Domain");
			for (EhrPIDClientDto pid : pids) {
				// PIDs without a domain are skipped rather than treated as a mismatch.
				if (pid.getDomain() != null) {
					String domain = pid.getDomain().getAuthUniversalID();
					stlSoap.info("Compare: '" + domainToUse.domain() + "' with '" + domain + "'");
					// Exact, case-sensitive match against the PID's universal ID. The first
					// matching PID is returned and later ones are ignored.
					if (domainToUse.domain().equals(domain) == true) {
						String foundPid = pid.getPatientID();
						stlSoap.info("Found! -> Found PID: " + foundPid);
						return foundPid; // Return the found pid
					}
				}
			}

			// At this point, the patient has no id of the domain to use.
			throw new Exception("Patient has no ID for domain: " + domainToUse.domain());
		} finally {
			stlSoap.stopActPart();
		}
	}

	/**
	 * Gets the current user role,
	 * @return the user role value.
	 */
	public String getUserRole() {
		return getSession().getUsr().getLoginRole();
	}

	/**
	 * Gets the patient consent of a patient.
	 * @param rq The request.
	 * @param connectionContext the {@link EhrBasePluginConnectionContext}.
	 * @param stlSoap The {@link STLSoap}.
	 * @return The filled {@link GetPatientConsentRsp} instance.
	 * @throws Exception if any exception occurs.
	 */
	private GetPatientConsentRsp _getPatientConsent(GetPatientConsentRq rq,
		EhrBasePluginConnectionContext connectionContext, STLSoap stlSoap) throws Exception {
		// The mock switch is evaluated on every call, in the same way as for the consent use
		// cases.
		if (((ConsentManagementEBPCfg)this.getCfg()).isUseMock() == true) {
			return _getPatientConsentMock(rq, stlSoap);
		}
		else {
			return _getPatientConsentReal(rq, connectionContext, stlSoap);
		}
	}

}
