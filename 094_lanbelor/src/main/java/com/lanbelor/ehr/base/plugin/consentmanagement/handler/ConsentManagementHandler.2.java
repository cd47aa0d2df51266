package com.lanbelor.ehr.base.plugin.consentmanagement.handler;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.codesystem.util.CodeSystemConfigGwtConverter;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPCfg;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.ConsentSubmit;
import com.lanbelor.ehr.base.plugin.consentmanagement.config.XacmlSubmit;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.HPDLoader;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.HPDLoaderFileSystem;
import com.lanbelor.ehr.base.plugin.consentmanagement.core.UserRoleConsentManagement;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCaseEntry;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientConsentRsp;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsent;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.PatientConsentClientDto;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.UpdatePatientConsentRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.UpdatePatientConsentRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.soap.STLSoap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Plugin handler that reads and updates patient consents. Stored consents are cached in a static
 * map keyed by patient ID.
 */
public class ConsentManagementHandler extends EhrBasePluginHandler<ConsentManagementEBPCfg> {

	/**
	 * <p>
	 * Key is the patient ID
	 * </p>
	 */
	protected static HashMap<String, PatientConsent> mapPatientConsent = null;


	/**
	 * Builds the consent list for the request's patient from the stored consents. It then always
	 * appends four fixed custom use cases, even when nothing was found.
	 */
	private GetPatientConsentRsp _getPatientConsentMock(GetPatientConsentRq rq, STLSoap t) throws EhrException {
		t.startPart(getClass(), "_getPatientConsentMock");
		t.info(new STLContentObjToString(rq, "GetPatientConsentRq"));
		ConsentManagementEBPCfg config = getCfg();

		GetPatientConsentRsp rsp = new GetPatientConsentRsp();

		List<PatientConsentClientDto> listPatientConsentClient = new ArrayList<>(0);

		// Holds the last placeholder provider created in the loop; it stays null if none was
		// needed.
		HealthCareProvider healthCareProviderForCustomUseCase = null;
		try {
			HPDLoader hpdLoader = new HPDLoaderFileSystem();

			CSAccess<SpiritCodeSystem> csAccess = new CSAccess<>("ConsentManagement", null);
			SpiritCodeSystem codeSystem = csAccess.cs();

			HashMap<String, PatientConsent> mapAvailablePatientConsent = getAvailablePatientConsents();
			if (mapAvailablePatientConsent != null && !mapAvailablePatientConsent.isEmpty()) {
				System.out.println("mapAvailablePatientConsent != null");

				String patientId = getPatientID(rq.getPatient(), t);
				// This reads the static field rather than the local map, which is the same object
				// because getAvailablePatientConsents() returns mapPatientConsent.
				PatientConsent foundPatientConsent = mapPatientConsent.get(patientId);
				if (foundPatientConsent != null) {
					System.out.println("foundPatientConsent != null");

					CodeItem codeItemConsentUseCaseEntries = foundPatientConsent.getCI("ConsentUseCases");
					if (codeItemConsentUseCaseEntries != null) {
						// Only children of class ConsentUseCaseEntry are kept; other child types
						// are skipped.
						IteratorCOBImpl<ConsentUseCaseEntry> iterator = new IteratorCOBImpl<>(codeItemConsentUseCaseEntries.getChilds(), new COBIteratorFilter[]{new COBIteratorFilterClass(ConsentUseCaseEntry.class)});
						List<ConsentUseCaseEntry> useCaseEntries = iterator.getList();
						CodeItem codeItemConsentUseCases = getAvailableConsentUseCases(codeSystem);
						// This item is only checked for presence. When it is absent, no stored
						// entry is returned even though the lookup goes through hpdLoader.
						if (codeItemConsentUseCases != null) {
							for (ConsentUseCaseEntry currentUseCaseEntry : useCaseEntries) {
								List<ConsentUseCase> consentUseCases = hpdLoader.getUseCaseForId(currentUseCaseEntry.getKey(), t);
								if (consentUseCases != null && !consentUseCases.isEmpty()) {
									// Only the first use case returned for the key is used; any
									// others are ignored.
									ConsentUseCase consentUseCase = consentUseCases.get(0);
									PatientConsentClientDto patientConsentClientDto = new PatientConsentClientDto();

									ConsentUseCase recreatedConsentUseCase = hpdLoader.recreateConsentUseCaseForClientTransfer(consentUseCase, t);
									patientConsentClientDto.setConsentUseCase(recreatedConsentUseCase);

									CodeItem codeItemHealthCareProviders = getAvailableHealthCareProviders(codeSystem);
									if (codeItemHealthCareProviders != null) {
										System.out.println("UseCaseEntry: " + currentUseCaseEntry.getKey());
										for (String currentHealthCareProviderEntry : currentUseCaseEntry.getHealthCareProviderEntries()) {
											HealthCareProvider healthCareProvider = (HealthCareProvider) codeItemHealthCareProviders.getCI(currentHealthCareProviderEntry);
											if (healthCareProvider != null) {
												// The object returned by recreateCodeObject is
												// added, not the code-system item, and afterInitCob
												// runs on it before it is listed.
												HealthCareProvider recreatedHealthCareProvider = (HealthCareProvider) CodeSystemConfigGwtConverter.recreateCodeObject(healthCareProvider);
												CodeSystemConfigGwtConverter.afterInitCob(recreatedHealthCareProvider);
												patientConsentClientDto.getHealthCareProvider().add(recreatedHealthCareProvider);

												// The logo is set after the add. The list holds the
												// same reference, so the entry still carries the
												// logo.
												recreatedHealthCareProvider.setLogo(getLogo("HealthCareProviderLogos", recreatedHealthCareProvider.getPathLogo(), t));

												System.out.println("     HealthCareProviderEntry-Key: " + recreatedHealthCareProvider.getKey());
												System.out.println("     HealthCareProviderEntry-Name: " + recreatedHealthCareProvider.getName());
												System.out.println("     HealthCareProviderEntry-Address: " + recreatedHealthCareProvider.getAddress());
												System.out.println("     HealthCareProviderEntry-Phone: " + recreatedHealthCareProvider.getPhone());
											} else if (config.isReturnUnknownHealthCareProvider()) {
												// Create a placeholder if no HealthCareProvider can be found
												HealthCareProvider newHealthCareProvider = new HealthCareProvider();
												// The raw entry key doubles as the name so the
												// client still has something to display.
												newHealthCareProvider.setAttribute("key", currentHealthCareProviderEntry);
												newHealthCareProvider.setAttribute("name", currentHealthCareProviderEntry);

												HealthCareProvider recreatedHealthCareProvider = (HealthCareProvider) CodeSystemConfigGwtConverter.recreateCodeObject(newHealthCareProvider);
												CodeSystemConfigGwtConverter.afterInitCob(recreatedHealthCareProvider);
												patientConsentClientDto.getHealthCareProvider().add(recreatedHealthCareProvider);
												
												healthCareProviderForCustomUseCase = recreatedHealthCareProvider;
											}
										}

										// A DTO is added only when the provider item exists. If
										// the code system has no HealthCareProviders item, every
										// use case is dropped, not just its providers.
										listPatientConsentClient.add(patientConsentClientDto);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The trace part closes before the custom entries are built, so the response logged at
			// the end falls outside it.
			t.stopActPart();
			t.commitCatched();
		}

		// Both statuses are always ACTIVE, whatever was found.
		rsp.setStatusAokInsurre(GetPatientConsentRsp.Status.ACTIVE);
		rsp.setStatusGen(GetPatientConsentRsp.Status.ACTIVE);
		rsp.getPatientConsents().addAll(listPatientConsentClient);

		// Custom usecases for mock
		PatientConsentClientDto customPatientClientDto = new PatientConsentClientDto();
		ConsentUseCase customConsentUseCase = new ConsentUseCase();
		// The id and the "key" attribute are always set to the same value.
		customConsentUseCase.setId("124141");
		customConsentUseCase.setAttribute("key", "124141");
		customConsentUseCase.setName("Mein Beinbruch");
		customConsentUseCase.setCustom(true);
		customConsentUseCase.setDocAssignable(true);
		List<String> documentUids = new ArrayList<>(2);
		documentUids.add("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33231");
		documentUids.add("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33235");
		customConsentUseCase.getDocumentUids().addAll(documentUids);
		// healthCareProviderForCustomUseCase is set only in the placeholder branch, so the custom
		// entries get a provider only when some entry key had no match and placeholders were
		// enabled. Then all four entries share that one instance, which is the last placeholder
		// created.
		if (healthCareProviderForCustomUseCase != null) {
			customPatientClientDto.getHealthCareProvider().add(healthCareProviderForCustomUseCase);
		}
		customPatientClientDto.setConsentUseCase(customConsentUseCase);
		rsp.getPatientConsents().add(customPatientClientDto);

		customPatientClientDto = new PatientConsentClientDto();
		customConsentUseCase = new ConsentUseCase();
		customConsentUseCase.setId("47547323536");
		customConsentUseCase.setAttribute("key", "47547323536");
		customConsentUseCase.setName("Mein Kopf");
		customConsentUseCase.setCustom(true);
		customConsentUseCase.setDocAssignable(true);
		documentUids = new ArrayList<>(2);
		documentUids.add("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33232");
		documentUids.add("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33234");
		customConsentUseCase.getDocumentUids().addAll(documentUids);
		if (healthCareProviderForCustomUseCase != null) {
			customPatientClientDto.getHealthCareProvider().add(healthCareProviderForCustomUseCase);
		}
		customPatientClientDto.setConsentUseCase(customConsentUseCase);
		rsp.getPatientConsents().add(customPatientClientDto);

		customPatientClientDto = new PatientConsentClientDto();
		customConsentUseCase = new ConsentUseCase();
		customConsentUseCase.setId("906306276ß38463");
		customConsentUseCase.setAttribute("key", "906306276ß38463");
		customConsentUseCase.setName("Meine Beine");
		customConsentUseCase.setCustom(true);
		customConsentUseCase.setDocAssignable(true);
		documentUids = new ArrayList<>(2);
		documentUids.add("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33231");
		documentUids.add("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33232");
		customConsentUseCase.getDocumentUids().addAll(documentUids);
		if (healthCareProviderForCustomUseCase != null) {
			customPatientClientDto.getHealthCareProvider().add(healthCareProviderForCustomUseCase);
		}
		customPatientClientDto.setConsentUseCase(customConsentUseCase);
		rsp.getPatientConsents().add(customPatientClientDto);

		customPatientClientDto = new PatientConsentClientDto();
		customConsentUseCase = new ConsentUseCase();
		customConsentUseCase.setId("1241413436343");
		customConsentUseCase.setAttribute("key", "1241413436343");
		customConsentUseCase.setName("Mein Szenario!");
		// Unlike the three entries above, this one leaves docAssignable at its default.
		customConsentUseCase.setCustom(true);
		documentUids = new ArrayList<>(2);
		documentUids.add("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33233");
		documentUids.add("1.2.40.0.13.1.1.10.10.10.15.20170823090131442.33234");
		customConsentUseCase.getDocumentUids().addAll(documentUids);
		if (healthCareProviderForCustomUseCase != null) {
			customPatientClientDto.getHealthCareProvider().add(healthCareProviderForCustomUseCase);
		}
		customPatientClientDto.setConsentUseCase(customConsentUseCase);
		rsp.getPatientConsents().add(customPatientClientDto);

		try {
			// Every mock response is delayed by 2000 ms. An interrupt is only printed, and the
			// response is still returned.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		t.info(new STLContentObjToString(rsp, "GetPatientConsentRsp"));
		return rsp;
	}

	/**
	 * <p>
	 * Returns the {@link CodeItem} of the given code system which contains possible patient consent objects.
	 * </p>
	 *
	 * @return a {@link CodeItem}, which contains all available PatientConsent objects, as used by the SpiritCodeSystem class.
	 * @throws CodeSystemException
	 */
	protected CodeItem getAvailablePatientConsents(SpiritCodeSystem codeSystem) throws CodeSystemException {
		System.out.println("getAvailablePatientConsents");
		return codeSystem.getCI("PatientConsents");
	}

	protected HashMap<String, PatientConsent> getAvailablePatientConsents() throws CodeSystemException {
		// The static store is filled on first use and shared by all handler instances afterwards.
		if (mapPatientConsent == null) {
			initPatientConsentStore();
		}

		System.out.println("getAvailablePatientConsents with map");
		return mapPatientConsent;
	}

	/**
	 * <p>
	 * Returns the {@link CodeItem} of the given code system which contains possible consent use case objects.
	 * </p>
	 *
	 * @return a {@link CodeItem}, which contains all available ConsentUseCase objects, as used by the SpiritCodeSystem class.
	 * @throws CodeSystemException
	 */
	protected CodeItem getAvailableConsentUseCases(SpiritCodeSystem codeSystem) throws CodeSystemException {
		return codeSystem.getCI("ConsentUseCases");
	}

	/**
	 * <p>
	 * Returns the {@link CodeItem} of the given code system which contains possible health care provider objects.
	 * </p>
	 *
	 * @return a {@link CodeItem}, which contains all available HealthCareProvider objects, as used by the SpiritCodeSystem class.
	 * @throws CodeSystemException
	 */
	protected CodeItem getAvailableHealthCareProviders(SpiritCodeSystem codeSystem) throws CodeSystemException {
		return codeSystem.getCI("HealthCareProviders");
	}

	/**
	 * Both entry points route to the same method. The variant without a context passes null, which
	 * _updatePatientConsentReal accepts.
	 */
	private SHandlerExecRspRq<UpdatePatientConsentRsp, UpdatePatientConsentRq> _updatePatientConsentExec = new SHandlerExecRspRq<UpdatePatientConsentRsp, UpdatePatientConsentRq>(this, "updatePatientConsent") {
        @Override
        protected UpdatePatientConsentRsp exec(UpdatePatientConsentRq rq, STLSoap t) throws Exception {
            return _updatePatientConsent(rq, null, t);
        }

        @Override
        protected UpdatePatientConsentRsp exec(UpdatePatientConsentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
            return _updatePatientConsent(rq, connectionContext, t);
        }
    };

	/**
	 * Handler name to retrieve all {@link HealthCareProvider}s
	 */
	public static final String HANDLE_GET_HEALTH_CARE_PROVIDERS = "getHealthCareProviders";

    public SHandlerExecRspRq<UpdatePatientConsentRsp, UpdatePatientConsentRq> getUpdatePatientConsentExec() {
        return _updatePatientConsentExec;
    }

    private UpdatePatientConsentRsp _updatePatientConsent(UpdatePatientConsentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        // The mock flag is read on every call, so a configuration change takes effect without
        // rebuilding the executor.
        if (getCfg().isUseMock()) {
            return _updatePatientConsentMock(rq, t);
        }
        return _updatePatientConsentReal(rq, connectionContext, t);
    }

    /**
     * <p>
     * Executes the given request and submits every patient consent it contains.
     * </p>
     *
     * @param rq
     *            the given request to execute
     * @param connectionContext
     *            the given connection context, may be null
     * @param t
     *            the given STLSoap object
     *
     * @return the response RSP
     *
     * @throws Exception
     *             thrown if a error occurs
     *
     * @see UpdatePatientConsentRq
     * @see UpdatePatientConsentRsp
     */
    private UpdatePatientConsentRsp _updatePatientConsentReal(UpdatePatientConsentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
        // Reject the request if no object is given
        if (rq == null) {
            throw new Exception("Given request is NULL!");
        }
        // Reject the request if no usecases to submit are given
        List<PatientConsentClientDto> patientConsentsToSubmit = rq.getPatientConsents();
        // An empty list is rejected before any configuration is read, so a bad request fails the
        // same way whether or not configuration is present.
        if (patientConsentsToSubmit == null || patientConsentsToSubmit.isEmpty()) {
            throw new Exception("Given request does not contain any usecases to submit!");
        }

        ConsentManagementEBPCfg cfg = getCfg();
        ConsentSubmit consentSubmitConfig = cfg.getConsentSubmit();
        if (consentSubmitConfig == null) {
            throw new EhrException(EhrExceptionCode.CONFIG, "No ConsentSubmit configuration available!");
        }
        // Only ConsentSubmit is required. This value is passed on without a null check.
        XacmlSubmit xacmlSubmitConfig = cfg.getXacmlSubmit();

        HPDLoader hpdLoader = createHpdLoader(cfg);

        UserRoleConsentManagement consentManagementRole = getUserRoleConsentManagement();

        t.info("UseCases to submit: " + patientConsentsToSubmit.size());

        // Consents are handled in request order. An exception from one stops the rest and
        // propagates to the caller.
        for (PatientConsentClientDto currentPatientConsentFromRq : rq.getPatientConsents()) {
            handlePatientConsent(rq.getPatient(), consentManagementRole, currentPatientConsentFromRq, consentSubmitConfig, xacmlSubmitConfig, hpdLoader, connectionContext, t);
        }

        // The response carries no data; success is signalled only by the absence of an exception.
        UpdatePatientConsentRsp rsp = new UpdatePatientConsentRsp();
        return rsp;
    }
}
